/*
 * A horizontal date-and-time selector with a day button and an optional time button. The day
 * button opens a date dialog, and the time button opens a 12-hour time dialog; each choice is
 * combined with the part of the current value that it leaves unchanged. Every change, whether it
 * comes from the dialogs, from tomorrow and yesterday, or from a caller, goes through setDay.
 * setDay stores the instant in timestampInMillis, refreshes both button labels and passes
 * milliseconds to the DateChangeListener. setDay takes seconds, and the getters offer both units.
 */
package com.valsatia.fruittracker.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.valsatia.fruittracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FTDatePicker extends LinearLayout {

    /**
     * The current instant in milliseconds. Only setDay writes it, by multiplying whole seconds by
     * 1000, so it is always a multiple of 1000.
     */
    private long timestampInMillis;
    private Button timeButton, dayButton;
    private DateChangeListener dateChangeListener;
    /**
     * Set through setShowTimePicker, which also updates the time button's visibility straight
     * away.
     */
    private boolean showTimePicker;


    public FTDatePicker(Context context) {
        super(context);
    }

    public FTDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FTDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only this constructor inflates the layout, finds the two buttons and sets a starting value.
     * The other constructors just call the superclass, and every method that touches the buttons
     * relies on their being found here.
     */
    public FTDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ft_date_picker_widget, this, true);
        dayButton = (Button) findViewById(R.id.day);
        timeButton = (Button) findViewById(R.id.time);
        dayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        timeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        // Starts at the current time cut to whole seconds: 1234567890123 ms becomes 1234567890 s
        // and is stored as 1234567890000 ms. No listener is attached yet, so nothing is notified.
        setDay(System.currentTimeMillis() / 1000l);

        // Reads this view's own FTDatePicker attributes, with no default style attribute or
        // resource.
        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.FTDatePicker, 0, 0);
        // index 0 of the FTDatePicker styleable: whether to show the time picker
        if (attributes.hasValue(0)) {
            // Visibility changes only when the attribute is present. Otherwise the time button
            // keeps whatever visibility the inflated layout gives it.
            setShowTimePicker(attributes.getBoolean(0, false));
        }
        // The TypedArray must be recycled once it has been read.
        attributes.recycle();
    }


    /**
     * Takes seconds and stores milliseconds, and the listener gets the millisecond value. Every
     * call notifies the listener, even when the instant stays the same.
     */
    public void setDay(long timestampInSeconds) {
        timestampInMillis = timestampInSeconds * 1000;
        Date day = new Date(timestampInMillis);
        // Both labels use the device's default time zone with Canadian English names. The day
        // label shows weekday, month, day and year; the time label shows a 12-hour clock with
        // AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM d, yyyy", Locale.CANADA);
        updateDayPickerTitle(sdf.format(day));

        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.CANADA);
        updateTimePickerTitle(time.format(day));

        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(timestampInMillis);
        }

    }

    private void updateTimePickerVisibility() {
        timeButton.setVisibility(shouldShowTimePicker() ? VISIBLE : GONE);
    }

    private void updateDayPickerTitle(String newTitle) {
        dayButton.setText(newTitle);
    }

    private void updateTimePickerTitle(String newTitle) {
        timeButton.setText(newTitle);
    }


    private void showDatePicker() {

        // Splits the stored instant in the default time zone, so the dialog opens on the current
        // day and the chosen date can keep the current hour and minute.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestampInMillis));
        final int mYear = cal.get(Calendar.YEAR);
        final int mMonth = cal.get(Calendar.MONTH);
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);
        final int mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        final int mMinute = cal.get(Calendar.MINUTE);

        DatePickerDialog dialog =new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar and DatePickerDialog both number months from 0, so monthOfYear
                        // passes straight through. Seconds and milliseconds become zero.
                        Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth,
                                mHourOfDay, mMinute).getTime();
                        setDay(date.getTime() / 1000l);
                    }
                }, mYear, mMonth, mDay);
        dialog.show();
    }

    private void showTimePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestampInMillis));
        final int mYear = cal.get(Calendar.YEAR);
        final int mMonth = cal.get(Calendar.MONTH);
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);
        final int mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        final int mMinute = cal.get(Calendar.MINUTE);
        // The dialog opens on the current hour and minute, and the final false selects 12-hour
        // mode.
        TimePickerDialog dialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Keeps the captured year, month and day and replaces only the hour and
                        // minute, with seconds reset to zero.
                        Date date = new GregorianCalendar(mYear, mMonth, mDay,
                                hourOfDay, minute).getTime();
                        setDay(date.getTime() / 1000l);
                    }
                }, mHourOfDay, mMinute, false);
        dialog.show();
    }

    public void tomorrow() {
        Date date = new Date(timestampInMillis);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to DATE moves the calendar day but keeps the local clock time. Across a
        // daylight-saving change the step is therefore 23 or 25 hours, not 24. The result is
        // divided back to seconds because setDay expects seconds.
        c.add(Calendar.DATE, 1);
        setDay(c.getTimeInMillis() / 1000l);
    }

    public void yesterday() {
        Date date = new Date(timestampInMillis);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);
        setDay(c.getTimeInMillis() / 1000l);
    }


    public DateChangeListener getDateChangeListener() {
        return dateChangeListener;
    }

    public void setDateChangeListener(DateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }


    public long getTimestampInMillis() {
        return timestampInMillis;
    }

    /**
     * The same value in seconds. The division is exact because the stored milliseconds are whole
     * seconds.
     */
    public long getTimestamp() {
        return timestampInMillis / 1000;
    }

    public boolean shouldShowTimePicker() {
        return showTimePicker;
    }

    /**
     * Must run after the constructor has found timeButton, because it changes that button's
     * visibility at once.
     */
    public void setShowTimePicker(boolean showTimePicker) {
        this.showTimePicker = showTimePicker;
        updateTimePickerVisibility();
    }
}

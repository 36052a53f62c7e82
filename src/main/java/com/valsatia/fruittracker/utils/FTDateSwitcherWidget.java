/*
 * A day stepper with three buttons. The middle button shows the current date and opens a date
 * dialog, while the previous and next buttons move the value one calendar day back or forward.
 * Every change goes through the private setDay, which stores the millisecond instant, relabels the
 * day button and notifies the DateChangeListener. Values are kept in milliseconds throughout; only
 * getTimestamp converts to seconds.
 */
package com.valsatia.fruittracker.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FTDateSwitcherWidget extends LinearLayout {

    private long timestampInMillis;
    private Button day;
    private DateChangeListener dateChangeListener;

    public FTDateSwitcherWidget(Context context) {
        super(context);
    }

    public FTDateSwitcherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FTDateSwitcherWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only this constructor inflates the layout, wires the three buttons and sets a starting
     * value. The other constructors leave day unset.
     */
    public FTDateSwitcherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ft_date_switcher_widget, this, true);
        ImageButton previous = (ImageButton) findViewById(R.id.previous);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        day = (Button) findViewById(R.id.day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yesterday();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow();
            }
        });
        // Starts at the current instant, with its time of day and milliseconds kept. No listener
        // is set yet, so none is notified.
        setDay(System.currentTimeMillis());
    }


    /**
     * Private, so the value changes only through the buttons, tomorrow or yesterday. The listener
     * is called on every call.
     */
    private void setDay(long timestampInMillis) {
        this.timestampInMillis = timestampInMillis;
        Date day = new Date(timestampInMillis);
        // Formats in the default time zone with Canadian English names. Only the date is shown,
        // though the stored value keeps its time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM d, yyyy", Locale.CANADA);
        updateDayPickerTitle(sdf.format(day));


        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(timestampInMillis);
        }

    }

    private void updateDayPickerTitle(String newTitle) {
        day.setText(newTitle);
    }

    private void showDatePicker() {

        // Reads only the year, month and day, in the default time zone, to preset the dialog.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestampInMillis));
        final int mYear = cal.get(Calendar.YEAR);
        final int mMonth = cal.get(Calendar.MONTH);
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The three-argument calendar gives local midnight on the chosen day, so
                        // picking a date drops the previous time of day. Months are 0-based in
                        // both the dialog and Calendar.
                        Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                        setDay(date.getTime());
                    }
                }, mYear, mMonth, mDay);
        dialog.show();
    }

    public void tomorrow() {
        Date date = new Date(timestampInMillis);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding one DATE keeps the local clock time, so a step across a daylight-saving change
        // spans 23 or 25 hours. yesterday does the same with -1.
        c.add(Calendar.DATE, 1);
        setDay(c.getTimeInMillis());
    }

    public void yesterday() {
        Date date = new Date(timestampInMillis);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);
        setDay(c.getTimeInMillis());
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
     * Integer division drops the millisecond part; for example, 1234567890999 gives 1234567890.
     */
    public long getTimestamp() {
        return timestampInMillis / 1000;
    }

}

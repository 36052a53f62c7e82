/*
 * A horizontal compound view that inflates a number field flanked by six buttons, which add or
 * subtract a small, medium or large step from the field's value. Each constructor funnels into
 * init, which reads optional XML attributes, labels the buttons and wires them to one click
 * handler. Every step passes through getNumber and setNumber, so the EditText text is the only
 * stored value. The two largest-step buttons appear only when the measured width is at least
 * 480dp.
 */
package com.valsatia.fruittracker.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;

/**
 * Number input with buttons that step the value up or down by three configurable amounts.
 */
public class FTNumberStepper extends LinearLayout {
  private static final String TAG = "FTNumberStepper";
  /**
   * Defaults of 1, 5 and 10 apply unless the XML attributes or the setters below replace them.
   */
  private int smallestStep = 1;
  private int mediumStep = 5;
  private int biggestStep = 10;
  private EditText editText;
  private Button minusSmallest, minusMedium, minusBiggest, plusSmallest, plusMedium, plusBiggest;

  public FTNumberStepper(Context context) {
    super(context);
    init(null);
  }

  public FTNumberStepper(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public FTNumberStepper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FTNumberStepper(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    init(attrs);
  }

  /**
   * Initializes the view with all of its properties
   *
   * @param attrs the relevant attrs of this view
   */
  private void init(AttributeSet attrs) {
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with attachToRoot true adds the layout's children directly to this LinearLayout,
    // which is why the findViewById calls below can resolve them on this view.
    inflater.inflate(R.layout.number_stepper, this, true);

    editText = (EditText) findViewById(R.id.number);
    minusSmallest = (Button) findViewById(R.id.minusSmallest);
    minusMedium = (Button) findViewById(R.id.minusMedium);
    minusBiggest = (Button) findViewById(R.id.minusBiggest);
    plusSmallest = (Button) findViewById(R.id.plusSmallest);
    plusMedium = (Button) findViewById(R.id.plusMedium);
    plusBiggest = (Button) findViewById(R.id.plusBiggest);

    // attrs is null only for the single-argument constructor, which keeps every default.
    if (attrs != null) {
      TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
          R.styleable.FTNumberStepper, 0, 0);
      // index 0: hint text
      if (a.hasValue(0)) {
        String hint = a.getString(0);
        // TextUtils.isEmpty also covers a null string, so the hint becomes an empty string rather
        // than null.
        editText.setHint(TextUtils.isEmpty(hint) ? "" : hint);
      }
      // index 1: smallest step
      if (a.hasValue(1)) {
        // hasValue guards each read, so an attribute that is not set leaves the current default in
        // place.
        smallestStep = a.getInt(1, smallestStep);
      }
      // index 2: medium step
      if (a.hasValue(2)) {
        mediumStep = a.getInt(2, mediumStep);
      }
      // index 3: biggest step
      if (a.hasValue(3)) {
        biggestStep = a.getInt(3, biggestStep);
      }
      // The TypedArray must be recycled once all four indices have been read; none of them may be
      // accessed after this.
      a.recycle();
    }

    // Runs after the attributes are applied so the labels show the configured steps, for example
    // "-5" and "+5" for a medium step of 5.
    refreshStepButtonLabels();

    // Each button gets its own listener instance, but all of them dispatch on the clicked view's
    // id.
    minusSmallest.setOnClickListener(getClickListener());
    minusMedium.setOnClickListener(getClickListener());
    minusBiggest.setOnClickListener(getClickListener());
    plusSmallest.setOnClickListener(getClickListener());
    plusMedium.setOnClickListener(getClickListener());
    plusBiggest.setOnClickListener(getClickListener());
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthPx = MeasureSpec.getSize(widthMeasureSpec);
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    // Converts pixels to dp; for example, 720px at density 2.0 gives 360dp, which hides the
    // largest-step buttons.
    final float widthDp = widthPx / dm.density;

    if (widthDp < 480) {
      plusBiggest.setVisibility(GONE);
      minusBiggest.setVisibility(GONE);
    } else {
      plusBiggest.setVisibility(VISIBLE);
      minusBiggest.setVisibility(VISIBLE);
    }

    // Visibility is set before measuring, so buttons marked GONE take no width in this pass.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private OnClickListener getClickListener() {
    return new OnClickListener() {
      @Override public void onClick(View v) {
        // The id picks both the sign and which of the three steps is used, always reading the
        // current field values.
        switch (v.getId()) {
          case R.id.minusBiggest:
            increment(-biggestStep);
            break;
          case R.id.minusMedium:
            increment(-mediumStep);
            break;
          case R.id.minusSmallest:
            increment(-smallestStep);
            break;
          case R.id.plusSmallest:
            increment(smallestStep);
            break;
          case R.id.plusMedium:
            increment(mediumStep);
            break;
          case R.id.plusBiggest:
            increment(biggestStep);
            break;
        }
      }
    };
  }

  private void refreshStepButtonLabels() {
    minusSmallest.setText("-" + smallestStep);
    minusMedium.setText("-" + mediumStep);
    minusBiggest.setText("-" + biggestStep);
    plusSmallest.setText("+" + smallestStep);
    plusMedium.setText("+" + mediumStep);
    plusBiggest.setText("+" + biggestStep);
  }

  public void increment(int byValue) {
    // With "12" in the field, increment(-5) writes "7"; with empty or non-numeric text it starts
    // from 0.
    setNumber(getNumber() + byValue);
  }

  public int getNumber() {
    int amount = 0;
    try {
      // Empty, blank or non-integer text throws, and the exception is swallowed, so the method
      // returns 0.
      amount = Integer.parseInt(editText.getText().toString());
    } catch (Exception e) {
    }
    return amount;
  }

  public void setNumber(int newNumber) {
    // Replaces the whole text with the decimal form, dropping anything the user typed.
    editText.setText(String.valueOf(newNumber));
  }

  public int getSmallestStep() {
    return smallestStep;
  }

  public void setSmallestStep(int smallestStep) {
    this.smallestStep = smallestStep;
    // Every step setter relabels all six buttons, so labels always match the stored steps.
    refreshStepButtonLabels();
  }

  public int getMediumStep() {
    return mediumStep;
  }

  public void setMediumStep(int mediumStep) {
    this.mediumStep = mediumStep;
    refreshStepButtonLabels();
  }

  public int getBiggestStep() {
    return biggestStep;
  }

  public void setBiggestStep(int biggestStep) {
    this.biggestStep = biggestStep;
    refreshStepButtonLabels();
  }

  public EditText getEditText() {
    return editText;
  }

  public void setEditText(EditText editText) {
    // Only the reference changes: getNumber, setNumber and increment use the new field from then
    // on.
    this.editText = editText;
  }
}

/*
 * A compound input that shows either a free-text field or a searchable spinner, one at a time,
 * with a button that switches between them. The active mode is not stored; it is read from the
 * text field's visibility. getInput, setInput and clear act according to that mode, so the same
 * string is a spinner item id in one mode and raw text in the other. setData fills the spinner,
 * and when there are no real choices it fixes the widget in text mode by hiding the toggle.
 */
package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;

import java.util.ArrayList;

public class FTEditTextSpinnerWidget extends LinearLayout {
    private EditText textInput;
    private SearchableSpinner spinnerInput;
    private ImageButton toggleInputButton;
    private ArrayList<SpinnerListItem> data;

    public FTEditTextSpinnerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FTEditTextSpinnerWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only this constructor inflates the layout and finds the three views. Which mode shows first
     * depends on the visibilities set in the layout.
     */
    public FTEditTextSpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ft_edit_text_spinner_widget, this, true);
        textInput = (EditText) findViewById(R.id.textInput);
        spinnerInput = (SearchableSpinner) findViewById(R.id.spinnerInput);
        toggleInputButton = (ImageButton) findViewById(R.id.toggleInput);
        toggleInputButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInput();
            }
        });

    }

    public FTEditTextSpinnerWidget(Context context) {
        super(context);
    }

    public ArrayList<SpinnerListItem> getData() {
        return data;
    }

    /**
     * The list is kept by reference and passed to Utils together with the id to select.
     */
    public void setData(ArrayList<SpinnerListItem> data, String selectedId) {
        this.data = data;
        Utils.setDataInSpinner(spinnerInput, this.data, getContext(), selectedId);
        // Text mode is forced when the list is null or empty, or holds only the "please choose"
        // placeholder. Because && binds tighter than ||, the size check and the placeholder check
        // form one case. In any other case the current mode stays as it is.
        if (data == null
                || (data.isEmpty())
                || (data.size() == 1) && data.get(0).getItem().equals(getContext().getString(R.string.please_choose))) {
            setInputType(InputTypes.TEXT, false);
            toggleInputButton.setVisibility(GONE);
        }
    }


    public void setSpinnerSelection(String selectedId) {
        if (spinnerInput != null) {
            Utils.setSpinnerSelection(spinnerInput, selectedId);
        }
    }

    public String getSelectedSpinnerId() {
        return (spinnerInput != null) ? Utils.getSelectedSpinnerItemId(spinnerInput) : "";
    }

    public String getTextInput() {
        return (textInput != null) ? textInput.getText().toString() : "";
    }

    public String getInput() {
        return (getInputType() == InputTypes.SPINNER) ? getSelectedSpinnerId() : (getInputType() == InputTypes.TEXT) ? getTextInput() : "";
    }

    /**
     * Any visibility other than VISIBLE, including INVISIBLE, counts as spinner mode.
     */
    public InputTypes getInputType() {
        return (textInput.getVisibility() == VISIBLE) ? InputTypes.TEXT : InputTypes.SPINNER;
    }

    /**
     * Switching to the spinner shows the pencil icon and hides the keyboard. Switching to text
     * shows the list icon and focuses the field only when asked. A null type changes nothing.
     */
    public void setInputType(InputTypes type, boolean focusEditText) {
        if (type == InputTypes.SPINNER) {
            textInput.setVisibility(GONE);
            toggleInputButton.setImageResource(R.drawable.ic_pencil_grey600_18dp);
            spinnerInput.setVisibility(VISIBLE);
            hideKeyboard();
        } else if (type == InputTypes.TEXT) {
            textInput.setVisibility(VISIBLE);
            if (focusEditText) {
                textInput.requestFocus();
            }
            toggleInputButton.setImageResource(R.drawable.ic_format_list_bulleted_grey600_18dp);
            spinnerInput.setVisibility(GONE);
        }
    }

    public void toggleInput() {
        // Always passes true, so switching into text mode moves focus to the field.
        if (textInput.getVisibility() == VISIBLE) {
            setInputType(InputTypes.SPINNER, true);
        } else {
            setInputType(InputTypes.TEXT, true);
        }
    }

    public void hideKeyboard() {
        InputMethodManager in = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    /**
     * In spinner mode the string is an item id to select; in text mode it replaces the field's
     * text.
     */
    public void setInput(String input) {
        if (getInputType() == InputTypes.SPINNER) {
            setSpinnerSelection(input);
        } else if (getInputType() == InputTypes.TEXT) {
            textInput.setText(input);
        }
    }

    public void clear() {
        if (getInputType() == InputTypes.SPINNER) {
            // Selects position 0, the first spinner entry.
            spinnerInput.setSelection(0);
        } else if (getInputType() == InputTypes.TEXT) {
            textInput.setText("");
        }
    }

    /**
     * Replaces only the reference; the new view is not added to the layout. Later mode checks and
     * switches read and change the new view's visibility.
     */
    public void setTextInput(EditText textInput) {
        this.textInput = textInput;
    }

    /**
     * Returned as the plain Spinner type.
     */
    public Spinner getSpinnerInput() {
        return spinnerInput;
    }

    public void setSpinnerInput(SearchableSpinner spinnerInput) {
        this.spinnerInput = spinnerInput;
    }

    public ImageButton getToggleInputButton() {
        return toggleInputButton;
    }

    public void setToggleInputButton(ImageButton toggleInputButton) {
        this.toggleInputButton = toggleInputButton;
    }

    public enum InputTypes {SPINNER, TEXT}


}

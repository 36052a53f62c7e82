/*
 * Replaces the spinner's normal popup with a searchable dialog built fresh on each tap. Each
 * adapter item is turned into text with String.valueOf, and filter keeps a row list and a parallel
 * list of adapter positions. A row tap maps back through those positions, so selection always
 * works on the spinner's full adapter even while the list is filtered. The title, button text and
 * bar visibility are read from fields when the dialog opens, so setters take effect at the next
 * tap.
 */
package com.valsatia.fruittracker.utils.SearchableSpinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

/**
 * A Spinner whose tap opens a dialog listing its adapter's items under a search box. Typing keeps
 * the items whose text contains the query (any case); tapping one selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;
    private boolean hideBlackBar;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // With no adapter there is nothing to list, so the standard Spinner behaviour is used
        // instead.
        if (getAdapter() == null) {
            return super.performClick();
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.searchable_spinner_dialog, null);
        final EditText query = (EditText) dialogView.findViewById(R.id.searchableSpinnerQuery);
        final ListView list = (ListView) dialogView.findViewById(R.id.searchableSpinnerList);
        // hideBlackBar starts false, so the bar shows unless setHideBlackBar(true) was called.
        dialogView.findViewById(R.id.searchableSpinnerBar).setVisibility(hideBlackBar ? GONE : VISIBLE);

        // positions maps each shown row back to its position in the spinner's adapter.
        final ArrayList<Integer> positions = new ArrayList<>();
        // Rows show each item's String.valueOf text, which is also the text that is searched.
        final ArrayAdapter<String> labels = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(labels);
        // An empty query matches every item, because every string contains "". The dialog
        // therefore opens with the full list.
        filter("", positions, labels);

        // The title uses the setTitle text if it is non-empty, otherwise the spinner's prompt,
        // otherwise the default string resource. For example, a title of "" with prompt "Block"
        // gives "Block".
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(!TextUtils.isEmpty(title) ? title
                        : (getPrompt() != null ? getPrompt().toString() : getContext().getString(R.string.searchable_spinner_title)))
                .setView(dialogView)
                .setPositiveButton(!TextUtils.isEmpty(positiveButton) ? positiveButton : getContext().getString(R.string.searchable_spinner_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();

        // Each edit refilters using the whole text. There is no minimum length, so even a single
        // character filters the list.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString(), positions, labels);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The position here is the row in the filtered list, not in the adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the row back to the adapter position. For example, if the query keeps
                // adapter items 2 and 5, tapping row 1 selects position 5.
                setSelection(positions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Refills the dialog rows with the adapter items whose text contains the query.
     */
    private void filter(String query, ArrayList<Integer> positions, ArrayAdapter<String> labels) {
        // Both lists are cleared and refilled together, so row i always matches positions.get(i).
        positions.clear();
        labels.clear();
        String lowerQuery = query.toLowerCase();
        // Reads the adapter on every call, so changes made to it show up the next time the dialog
        // filters.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            String label = String.valueOf(getAdapter().getItem(i));
            if (label.toLowerCase().contains(lowerQuery)) {
                positions.add(i);
                labels.add(label);
            }
        }
        labels.notifyDataSetChanged();
    }

    /**
     * A null or empty title falls back to the prompt or the default text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null or empty value falls back to the default close text.
     */
    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Hides the dark bar under the search box in the dialog.
     */
    public void setHideBlackBar(boolean hideBlackBar) {
        this.hideBlackBar = hideBlackBar;
    }
}

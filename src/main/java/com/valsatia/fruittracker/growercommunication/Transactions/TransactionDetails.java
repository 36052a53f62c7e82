/*
 * A vertical layout that shows the progress of each line item in a transaction JSON object.
 * setDetailedTransaction stores the object and rebuilds every row through refreshView. Each row
 * shows the product, "progress/total" and the remaining quantity, or a completion mark when
 * remaining is "0". Rows whose row_class is "warning" get a tinted background. Callers show and
 * hide the loading spinner separately with showLoadingProgress and hideLoadingProgress.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionDetails extends LinearLayout {
    /**
     * Null until setDetailedTransaction is called. refreshView then fails in getJSONArray, catches
     * the exception, and adds no rows.
     */
    private JSONObject detailedTransaction;
    private ProgressBar loadingSpinner;
    private LinearLayout lineItemsContainer;
    private TextView header;

    public TransactionDetails(Context context) {
        super(context);
        init();
    }

    public TransactionDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransactionDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TransactionDetails(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.transaction_details, this, true);

        lineItemsContainer = (LinearLayout) findViewById(R.id.lineItemsContainer);
        loadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        header = (TextView) findViewById(R.id.header);

        // At construction detailedTransaction is still null, so this call only clears the
        // container.
        refreshView();
    }

    public void refreshView() {

        // Clearing first lets repeated refreshes rebuild the list without duplicating rows.
        lineItemsContainer.removeAllViews();
        JSONArray lineItems = null;
        try {
            lineItems = detailedTransaction.getJSONArray("line_items");
        } catch (Exception e) {
        }

        if (lineItems != null) {

            for (int i = 0; i < lineItems.length(); i++) {
                // If element i is not an object, lineItem stays null and a row is still inflated
                // and filled through getJsonSafe with that null.
                JSONObject lineItem = null;
                try {
                    lineItem = lineItems.getJSONObject(i);
                } catch (Exception e) {
                }

                LayoutInflater inflater = LayoutInflater.from(getContext());

                int defaultTextColor = ContextCompat.getColor(getContext(), android.R.color.tertiary_text_light);
                int completedTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                View view = inflater.inflate(R.layout.transaction_details_line_item, lineItemsContainer, false);
                final LinearLayout rowContainer = (LinearLayout) view.findViewById(R.id.container);
                final TextView product = (TextView) view.findViewById(R.id.product);
                final TextView progress = (TextView) view.findViewById(R.id.progress);
                final TextView remaining = (TextView) view.findViewById(R.id.remaining);
                final ImageView complete = (ImageView) view.findViewById(R.id.complete);

                String productName = Utils.getJsonSafe(lineItem, "product_name");
                String progressQty = Utils.getJsonSafe(lineItem, "progress");
                String totalQty = Utils.getJsonSafe(lineItem, "total");
                String remainingQty = Utils.getJsonSafe(lineItem, "remaining");

                product.setText(productName);
                // For progress "3" and total "10" this shows "3/10", and remaining "7" shows "7
                // remaining".
                progress.setText(progressQty + "/" + totalQty);
                remaining.setText(remainingQty + " remaining");

                // A plain string comparison: only the exact text "0" counts as complete, so "0.0"
                // still shows the remaining count.
                if (remainingQty.equals("0")) {
                    complete.setVisibility(VISIBLE);
                    remaining.setVisibility(GONE);
                    progress.setTextColor(completedTextColor);
                } else {
                    complete.setVisibility(GONE);
                    remaining.setVisibility(VISIBLE);
                    progress.setTextColor(defaultTextColor);
                }

                // Only the value "warning" changes the background. Because rows are re-inflated on
                // each refresh, a row that stops being a warning loses the tint.
                String lineItemClass = Utils.getJsonSafe(lineItem, "row_class");
                if (!TextUtils.isEmpty(lineItemClass)) {
                    if (lineItemClass.equals("warning")) {
                        rowContainer.setBackgroundColor(Color.parseColor("#FCF8E3"));
                    }
                }

                lineItemsContainer.addView(view);
            }
        }
    }

    public JSONObject getDetailedTransaction() {
        return detailedTransaction;
    }

    public void setDetailedTransaction(JSONObject detailedTransaction) {
        this.detailedTransaction = detailedTransaction;
        refreshView();
    }

    public void showLoadingProgress() {
        loadingSpinner.setVisibility(VISIBLE);
    }

    public void hideLoadingProgress() {
        // INVISIBLE keeps the spinner's space in the layout, so hiding it does not shift the rows.
        loadingSpinner.setVisibility(INVISIBLE);
    }

    public TextView getHeader() {
        return header;
    }

    /**
     * Replaces only the reference that getHeader returns; the header view inflated in init stays
     * in the layout.
     */
    public void setHeader(TextView header) {
        this.header = header;
    }
}

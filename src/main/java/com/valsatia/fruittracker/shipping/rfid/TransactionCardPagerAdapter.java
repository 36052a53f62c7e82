/*
 * Builds one pager card per transaction JSON object, filling a header and a list of line-item rows
 * from the object's fields. instantiateItem inflates the card, sets the loading spinner, calls
 * setTransactionDetails for the header fields, then adds one weighted row per entry in
 * "line_items", with a divider between rows. The caller owns the transaction list and changes it
 * in place. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds
 * every card from the current JSON.
 */
package com.valsatia.fruittracker.shipping.rfid;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This controls all of the pages/content of the transaction Card Pager.
 */
public class TransactionCardPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so getCount and instantiateItem always read the caller's
     * current list; the caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<JSONObject> transactions;
    private Context context;
    /**
     * Both colours are resolved once in the constructor, so the row loop does no resource lookups:
     * completedTextColor is for rows whose remaining quantity is "0", defaultTextColor for all
     * other rows.
     */
    private int defaultTextColor;
    private int completedTextColor;

    public TransactionCardPagerAdapter(ArrayList<JSONObject> transactions, Context context) {
        this.transactions = transactions;
        this.context = context;
        defaultTextColor = ContextCompat.getColor(context, android.R.color.tertiary_text_light);
        completedTextColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager destroy and re-inflate every page on notifyDataSetChanged, so
     * a card whose JSON changed (for example the loading flag cleared) is redrawn rather than kept
     * stale.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Inflated with no parent; the view is added to the pager only at the end of this method
        // and is also the page key that isViewFromObject compares by identity.
        View transactionCardView = LayoutInflater.from(context).inflate(R.layout.transaction_card, null);
        JSONObject detailedTransaction = transactions.get(position);

        // Show the loading spinner while the transaction is loading
        ProgressBar loadingSpinner = (ProgressBar) transactionCardView.findViewById(R.id.loadingSpinner);
        // INVISIBLE rather than GONE keeps the spinner's space reserved, so the header layout does
        // not shift when loading ends.
        loadingSpinner.setVisibility(Utils.getJsonBooleanSafe(detailedTransaction, "loading") ? View.VISIBLE : View.INVISIBLE);

        setTransactionDetails(transactionCardView, detailedTransaction);

        // line item rows
        LinearLayout lineItemsContainer = (LinearLayout) transactionCardView.findViewById(R.id.lineItemsContainer);
        // Clears any child views already in the container so the rows below are the only content.
        lineItemsContainer.removeAllViews();
        JSONArray lineItems = null;
        // A missing or non-array "line_items" throws here; the exception is swallowed, lineItems
        // stays null and the card shows no rows.
        try {
            lineItems = detailedTransaction.getJSONArray("line_items");
        } catch (Exception e) { /* okay if no line items */}
        if (lineItems != null) {
            for (int i = 0; i < lineItems.length(); i++) {
                // An entry that is not a JSON object leaves lineItem null, and that null is passed
                // to Utils.getJsonSafe for every field read below.
                JSONObject lineItem = null;
                try {
                    lineItem = lineItems.getJSONObject(i);
                } catch (Exception e) { /* line item stays null if the json is invalid */}

                // Height 0 with weight 1 makes every row take an equal share of the container's
                // height along its orientation; with 4 items each row gets a quarter, less the
                // 1-pixel dividers.
                LinearLayout holder = new LinearLayout(context);
                holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                holder.setOrientation(LinearLayout.VERTICAL);

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating against lineItemsContainer without attaching resolves the row's XML
                // layout params; the row is then placed inside holder, not directly in the
                // container.
                View lineItemRow = inflater.inflate(R.layout.line_item_large_format, lineItemsContainer, false);

                TextView product = (TextView) lineItemRow.findViewById(R.id.product);
                TextView progress = (TextView) lineItemRow.findViewById(R.id.progress);
                TextView remaining = (TextView) lineItemRow.findViewById(R.id.remaining);
                ImageView complete = (ImageView) lineItemRow.findViewById(R.id.complete);

                // set text
                String productName = Utils.getJsonSafe(lineItem, "product_name");
                String progressQty = Utils.getJsonSafe(lineItem, "progress");
                String totalQty = Utils.getJsonSafe(lineItem, "total");
                String remainingQty = Utils.getJsonSafe(lineItem, "remaining");
                product.setText(productName);
                // Shown as progress over total, for example progress "3" and total "10" give
                // "3/10".
                progress.setText(progressQty + "/" + totalQty);
                remaining.setText(remainingQty + " remaining");

                // switch between remaining qty and complete check, also change progress colour
                if (remainingQty.equals("0")) {
                    complete.setVisibility(View.VISIBLE);
                    remaining.setVisibility(View.GONE);
                    progress.setTextColor(completedTextColor);
                    progress.setGravity(Gravity.CENTER);
                } else {
                    complete.setVisibility(View.GONE);
                    remaining.setVisibility(View.VISIBLE);
                    progress.setTextColor(defaultTextColor);
                    progress.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                }

                // check if row should be a warning to the user (light yellow)
                String rowClass = Utils.getJsonSafe(lineItem, "row_class");
                // Only the exact value "warning" tints the row; any other value, or an empty one,
                // leaves the holder with no background.
                if(!TextUtils.isEmpty(rowClass) && rowClass.equals("warning")) {
                    holder.setBackgroundColor(Color.parseColor("#FCF8E3"));
                }

                holder.addView(lineItemRow);

                lineItemsContainer.addView(holder); // add row


                // line separator unless it's the last line item
                if ((i + 1) != lineItems.length()) {
                    View dividerLine = new View(context);
                    dividerLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    dividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.dividers) );
                    lineItemsContainer.addView(dividerLine);
                }
            }
        }

        // The same view is returned as the page key, which is what destroyItem later receives and
        // removes.
        collection.addView(transactionCardView);
        return transactionCardView;
    }

    /**
     * Fills the header text views from the transaction JSON, using "N/A" where a field is read
     * with that default.
     */
    private void setTransactionDetails(View transactionCardView, JSONObject detailedTransaction) {
        TextView cardTitle = (TextView) transactionCardView.findViewById(R.id.card_title);
        TextView customerLabel = (TextView) transactionCardView.findViewById(R.id.customerLabel);
        TextView customer = (TextView) transactionCardView.findViewById(R.id.customer);

        TextView destinationLabel = (TextView) transactionCardView.findViewById(R.id.destinationLabel);
        TextView destination = (TextView) transactionCardView.findViewById(R.id.destination);

        TextView referenceNumberLabel = (TextView) transactionCardView.findViewById(R.id.referenceNumberLabel);
        TextView referenceNumber = (TextView) transactionCardView.findViewById(R.id.referenceNumber);

        TextView shipDate = (TextView) transactionCardView.findViewById(R.id.shipDate);

        String cardDisplay = Utils.getJsonSafe(detailedTransaction, "card_display", "N/A");
        // An empty order_id shows just the card display text; an order_id of "3" gives a bold
        // "Drop 3:" prefix before it.
        String dropOrder = Utils.getJsonSafe(detailedTransaction, "order_id");
        // setup card title with order position along with card display
        if(TextUtils.isEmpty(dropOrder)) {
            cardTitle.setText(cardDisplay);
        } else {
            cardTitle.setText(Html.fromHtml("<b>Drop " + dropOrder + ":</b> " + cardDisplay));
        }

        referenceNumber.setText(Utils.getJsonSafe(detailedTransaction, "reference_number", "N/A"));
        shipDate.setText(Utils.getJsonSafe(detailedTransaction, "transaction_ship_date", "N/A"));

        // switch between transaction types to display title for reference number
        // also switch between following things:
        // * supplier/customer
        // * destination label and destination (an address or a location)

        switch (Utils.getJsonSafe(detailedTransaction, "transaction_type_id")) {
            case "1": // PO
                referenceNumberLabel.setText("Purchase Order #");
                customerLabel.setText("Customer");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "customer_name", "N/A"));
                destinationLabel.setText("Destination");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_address_name", "N/A"));
                break;
            case "2":
                referenceNumberLabel.setText("Reference #");
                customerLabel.setText("Supplier");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "customer_name", "N/A"));
                destinationLabel.setText("Receiving Loc.");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_location_name", "N/A"));
                break;
            case "3":
                referenceNumberLabel.setText("Reference #");
                customerLabel.setText("Supplier");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "supplier_name", "N/A"));
                destinationLabel.setText("Receiving Loc.");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_location_name", "N/A"));
                break;
            case "4":
                referenceNumberLabel.setText("Reference #");
                customerLabel.setText("Customer");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "customer_name", "N/A"));
                destinationLabel.setText("Customer Address");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_address_name", "N/A"));
                break;
            case "5":
                referenceNumberLabel.setText("Reference #");
                customerLabel.setText("Customer");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "customer_name", "N/A"));
                destinationLabel.setText("Destination");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_location_name", "N/A"));
                break;
            case "6":
                referenceNumberLabel.setText("Reference #");
                customerLabel.setText("Supplier");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "supplier_name", "N/A"));
                destinationLabel.setText("Shipping Address");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_address_name", "N/A"));
                break;
            // Any id not listed above, including an empty one, lands here.
            default: // In case of some new type, just set the most basic info
                referenceNumberLabel.setText("Reference #");
                destinationLabel.setText("Destination");
                destination.setText(Utils.getJsonSafe(detailedTransaction, "shipping_address_name", "N/A"));
                customerLabel.setText("Supplier");
                customer.setText(Utils.getJsonSafe(detailedTransaction, "customer_name", "N/A"));
                break;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of the transaction_card layout to be a LinearLayout; any
        // other root type would throw ClassCastException when a page is destroyed.
        container.removeView((LinearLayout) object);
    }

}

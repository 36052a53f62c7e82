/*
 * Renders one ScannedTag as a card using the layout R.layout.tag. setupInnerViewElements picks one
 * of three states from the tag's response string. It shows a pallet view when the response JSON
 * has a message field holding nested JSON, and a two-part status line when that field is absent.
 * It shows a waiting state when the response is empty or either parse fails. The EPC line and the
 * reading bot's name and time are set in every case.
 */
package com.valsatia.fruittracker.warehouse.tagbotlistener;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class TagCard extends Card {
    private ScannedTag tag;

    public TagCard(Context context, ScannedTag tag) {
        super(context, R.layout.tag);
        this.tag = tag;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View v) {
        LinearLayout container = (LinearLayout) v.findViewById(R.id.container);
        TextView epc = (TextView) v.findViewById(R.id.epc);
        TextView palletLabel = (TextView) v.findViewById(R.id.pallet_label);
        TextView product = (TextView) v.findViewById(R.id.product);
        TextView supplier = (TextView) v.findViewById(R.id.supplier);
        TextView byBot = (TextView) v.findViewById(R.id.by_bot);
        View selector = v.findViewById(R.id.selector);

        // TextUtils.isEmpty treats null and "" alike, so both show the waiting state.
        if (!TextUtils.isEmpty(tag.getResponse())) {
            try {
                JSONObject responseObj = new JSONObject(tag.getResponse());
                if (responseObj.has("message")) {
                    // The pallet view gets 100 px of top and bottom padding, while the other
                    // states use 8 on every side.
                    container.setPadding(8, 100, 8, 100); //add padding

                    // The message value is itself a JSON string and is parsed a second time. If it
                    // is not valid JSON, the catch below shows the waiting state.
                    JSONObject pallet = new JSONObject(responseObj.getString("message"));

                    product.setVisibility(View.VISIBLE);
                    selector.setVisibility(View.VISIBLE);
                    palletLabel.setText("Pallet tag: " + Utils.getJsonSafe(pallet, "pallet_tag"));
                    product.setText(Utils.getJsonSafe(pallet, "product_name"));
                    // The supplier line appears only when the key is present; otherwise it is
                    // hidden so that no stale text from an earlier tag remains.
                    if (pallet.has("supplier_contact_name")) {
                        supplier.setVisibility(View.VISIBLE);
                        supplier.setText("Supplier: " + Utils.getJsonSafe(pallet, "supplier_contact_name"));
                    } else {
                        supplier.setVisibility(View.GONE);
                    }
                } else {
                    container.setPadding(8, 8, 8, 8);
                    selector.setVisibility(View.GONE);
                    product.setVisibility(View.GONE);
                    supplier.setVisibility(View.GONE);
                    // Without a message field, the response's message1 and message2 values are
                    // joined with " - " into the label.
                    palletLabel.setText(Utils.getJsonSafe(responseObj, "message1") + " - " + Utils.getJsonSafe(responseObj, "message2"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure falls back to the same views as an empty response.
                container.setPadding(8, 8, 8, 8);
                selector.setVisibility(View.GONE);
                product.setVisibility(View.GONE);
                supplier.setVisibility(View.GONE);
                palletLabel.setText("Waiting for response...");
            }
        } else {
            container.setPadding(8, 8, 8, 8);
            product.setVisibility(View.GONE);
            selector.setVisibility(View.GONE);
            supplier.setVisibility(View.GONE);
            palletLabel.setText("Waiting for response...");
        }

        epc.setText("EPC: " + tag.getEpc());
        // getBot() must be set or this throws. when is in epoch seconds; "hh:mm:ss a" prints
        // 12-hour time with a marker, such as 02:05:09 PM in an English locale, in the default
        // time zone.
        byBot.setText(Html.fromHtml("Read by: <b>" + tag.getBot().getName() + "</b> at <b>" +
                new SimpleDateFormat("hh:mm:ss a").format(tag.getWhen() * 1000) + "</b>"));
    }

    public ScannedTag getTag() {
        return tag;
    }

    public void setTag(ScannedTag tag) {
        this.tag = tag;
    }
}

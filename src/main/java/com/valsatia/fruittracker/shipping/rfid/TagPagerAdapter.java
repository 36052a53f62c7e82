package com.valsatia.fruittracker.shipping.rfid;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.NoticeView;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.ScannedTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This controls all of the pages/content of the tag view pager.
 */
public class TagPagerAdapter extends PagerAdapter {
    private ArrayList<ScannedTag> tags;
    private Context context;
    private static final String TAG = "TagPagerAdapter";

    public TagPagerAdapter(ArrayList<ScannedTag> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
     * so a card refreshes once its tag gets a driver response or cached pallet data.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the card view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // We need to inflate the card view to set texts from our JSON Object.
        View tagCard = LayoutInflater.from(context).inflate(R.layout.tag_card, collection, false);

        ScannedTag tag = tags.get(position);

        // Set the pallet/product views card to be blank. those will be filled once we receive a response if applicable
        LinearLayout palletContainer = (LinearLayout) tagCard.findViewById(R.id.palletContainer);
        NoticeView driverMessage = (NoticeView) tagCard.findViewById(R.id.driverMessage);
        TextView epc = (TextView) tagCard.findViewById(R.id.epc);
        TextView byBot = (TextView) tagCard.findViewById(R.id.by_bot);

        // These defaults show until a response arrives: a yellow waiting notice and a hidden
        // pallet section. A response below overrides only the parts it contains.
        driverMessage.setText("Waiting for response...");
        driverMessage.getTextView().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        driverMessage.setColour(NoticeView.NoticeColours.YELLOW);
        palletContainer.setVisibility(View.GONE);
        epc.setText("EPC: " + tag.getEpc());

        // getWhen() is in seconds. The 1000L factor gives milliseconds in long arithmetic, e.g.
        // 1,500,000,000 s becomes 1,500,000,000,000 ms, which is past the int range.
        String readAgo = "(" + DateUtils.getRelativeTimeSpanString(tag.getWhen()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL) + ")"; //( abbrev (3 seconds ago))
        byBot.setText(Html.fromHtml("Read by: <b>" + tag.getBot().getName() + "</b> at <b>"
                + new SimpleDateFormat("hh:mm:ss a").format(tag.getWhen() * 1000L) + "</b> "
                + readAgo));

        String responseFromDriver = tag.getResponse();

        // if response has already been received, no need to wait
        if(!TextUtils.isEmpty(responseFromDriver)) {
            // The steps run in order inside one try. If parsing the pallet fails, cached pallet
            // data is used instead and the remaining steps still run.
            try {
                // Create a json obj from the response
                JSONObject responseObj = new JSONObject(responseFromDriver); // if not JSON object readable we go to catch

                // Any colour value other than these three leaves the yellow set above.
                if(responseObj.has("message_colour")) {
                    String colour = Utils.getJsonSafe(responseObj, "message_colour");
                    switch (colour) {
                        case "green":
                            driverMessage.setColour(NoticeView.NoticeColours.GREEN);
                            break;
                        case "yellow":
                            driverMessage.setColour(NoticeView.NoticeColours.YELLOW);
                            break;
                        case "red":
                            driverMessage.setColour(NoticeView.NoticeColours.RED);
                            break;
                    }
                }

                if(responseObj.has("pallet")) {
                    // getString returns the text form of the value, so the pallet may come as a
                    // nested object or as a JSON-encoded string. Both are parsed again here.
                    JSONObject pallet;
                    try {
                        pallet = new JSONObject(responseObj.getString("pallet"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pallet = tag.getPalletFromCache();
                    }
                    setPalletInCard(pallet, tagCard);
                } else {
                    // No pallet in response, use pallet from cache
                    setPalletInCard(tag.getPalletFromCache(), tagCard);
                }

                // A single message wins over the message1/message2 pair. If only one of the pair
                // is present, the notice keeps its waiting text.
                if(responseObj.has("message")) {
                    driverMessage.setText(Utils.getJsonSafe(responseObj, "message", "N/A"));
                } else if(responseObj.has("message1") && responseObj.has("message2")) {
                    driverMessage.setText(Utils.getJsonSafe(responseObj, "message1") + " - " + Utils.getJsonSafe(responseObj, "message2"));
                }

            } catch (Exception e) { // not a valid JSON object
                e.printStackTrace();
                driverMessage.setText(responseFromDriver);
                setPalletInCard(tag.getPalletFromCache(), tagCard);
            }
        } else { // no response yet, we can still use pallet data from cache if applicable
            setPalletInCard(tag.getPalletFromCache(), tagCard);
        }

        // The card must be attached to the container before it is returned as the page key.
        collection.addView(tagCard);
        return tagCard;

    }

    /**
     * Set/show pallet data (if provided)
     * @param pallet pallet data
     * @param card inflated {@link com.valsatia.fruittracker.R.layout#tag_card}
     */
    private void setPalletInCard(JSONObject pallet, View card) {
        // A null pallet leaves the container hidden, as instantiateItem set it.
        if (pallet != null) {
            LinearLayout palletContainer = (LinearLayout) card.findViewById(R.id.palletContainer); // used to show view group that has pallet data
            TextView palletLabel = (TextView) card.findViewById(R.id.tag); // pallet tag of pallet
            TextView product = (TextView) card.findViewById(R.id.pallet_card_product); // product name
            TextView units = (TextView) card.findViewById(R.id.units); // units on pallet
            TextView supplier = (TextView) card.findViewById(R.id.supplier); // supplier of product

            palletContainer.setVisibility(View.VISIBLE);

            palletLabel.setText(Utils.getJsonSafe(pallet, "pallet_tag"));
            units.setText(Utils.getJsonSafe(pallet, "units"));
            product.setText(Utils.getJsonSafe(pallet, "product_name"));
            supplier.setText(Utils.getJsonSafe(pallet, "supplier_contact_name"));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the card returned by instantiateItem for this position.
        container.removeView((RelativeLayout) object);
    }


}

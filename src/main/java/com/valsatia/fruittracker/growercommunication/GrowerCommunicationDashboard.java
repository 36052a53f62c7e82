/*
 * Builds the grower communication menu as a list of cards, adding one card for each feature the
 * signed-in user's permissions allow. Permissions are read from the application object, and the
 * cards go into a list that is already bound to the list view's adapter. Three cards open their
 * own activity, and the messenger card only shows a toast. If no permission passes, the list is
 * hidden and a no-permissions view is shown.
 */
package com.valsatia.fruittracker.growercommunication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.growercommunication.CropEstimates.GrowerCropEstimates;
import com.valsatia.fruittracker.growercommunication.ShippingInfo.GrowerEstimate;
import com.valsatia.fruittracker.growercommunication.Transactions.TransactionList;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GeneralDashboardCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

public class GrowerCommunicationDashboard extends AppCompatActivity {
    /**
     * Holds the activity as a Context. Inside the anonymous click listeners below, "this" would
     * mean the listener, so they use this field to build intents and toasts.
     */
    public Context c = this;

    private FruitTrackerApp app;

    private CardListView listView;
    private RelativeLayout noPermsView;
    private List<Card> optionsArray;
    private CardArrayAdapter cardAdapter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cast assumes the application class is FruitTrackerApp. Otherwise this line throws
        // ClassCastException before any card is built.
        app = (FruitTrackerApp) getApplicationContext();

        listView = (CardListView) findViewById(R.id.cardListView);
        noPermsView = (RelativeLayout) findViewById(R.id.noPermsView);

        //Init the adapter with an empty set of items. Add the items per user perms.
        optionsArray = new ArrayList <>();
        // The adapter is built over the same list instance that the permission checks fill below.
        // Items added to optionsArray later appear in the view, but only after
        // notifyDataSetChanged.
        cardAdapter = new CardArrayAdapter(c, optionsArray);
        listView.setAdapter(cardAdapter);
        optionsArray.clear();

        //Add all items based on user permissions
        if (app.getPerms().isAllowedGrowerCommunication_ShippingInfo()) {
            optionsArray.add(new GeneralDashboardCard(c,
                    ContextCompat.getDrawable(c, R.drawable.ic_truck_grey600_48dp), "Shipping Info",
                    "Enter delivery and pickup information to share with your shipper-dealer.",
                    new Card.OnCardClickListener() {
                        @Override
                        public void onClick(Card card, View view) {
                            // Explicit intent to the shipping info screen, started from the
                            // activity context held in c.
                            Intent intent = new Intent(c, GrowerEstimate.class);
                            startActivity(intent);
                        }
                    }));
        }
        if (app.getPerms().isAllowedGrowerCommunication_CropEstimates()) {
            optionsArray.add(new GeneralDashboardCard(c,
                    ContextCompat.getDrawable(c, R.drawable.ic_scale_grey600_48dp), "Daily Crop Estimates",
                    "Share approximate crop tonnages with your shipper-dealer.",
                    new Card.OnCardClickListener() {
                        @Override
                        public void onClick(Card card, View view) {
                            // Opens the crop estimates screen, where records of
                            // GrowerCropEstimateObject are handled.
                            Intent intent = new Intent(c, GrowerCropEstimates.class);
                            startActivity(intent);
                        }
                    }));
        }
        if (app.getPerms().isAllowedGrowerCommunication_Transactions()) {
            optionsArray.add(new GeneralDashboardCard(c,
                    ContextCompat.getDrawable(c, R.drawable.ic_file_document_grey600_48dp), "Transactions",
                    "Review and edit your transactions and orders.",
                    new Card.OnCardClickListener() {
                        @Override
                        public void onClick(Card card, View view) {
                            // Opens the transaction list screen.
                            Intent intent = new Intent(c, TransactionList.class);
                            startActivity(intent);
                        }
                    }));
        }
        if (app.getPerms().isAllowedGrowerCommunication_Messenger()) {
            optionsArray.add(new GeneralDashboardCard(c,
                    ContextCompat.getDrawable(c, R.drawable.ic_message_text_grey600_48dp), "Messenger",
                    "Discuss transactions and come up with a better description for messenger.",
                    new Card.OnCardClickListener() {
                        @Override
                        public void onClick(Card card, View view) {
                            // Messenger has no screen yet, so the click only shows a short toast.
                            comingSoon();
                        }
                    }));
        }

        //Show the list and hide the message about no perms
        if (!optionsArray.isEmpty()) {
            // Needed because the cards were added after setAdapter. Without it the adapter would
            // not redraw the new items.
            cardAdapter.notifyDataSetChanged();  //Tell the adapter to refresh.
            listView.setVisibility(View.VISIBLE);
            noPermsView.setVisibility(View.GONE);
        } else {
            // With no cards, the empty list is hidden and the no-permissions message is shown
            // instead.
            listView.setVisibility(View.GONE);
            noPermsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Short toast tied to the activity context, used only by the messenger card.
     */
    private void comingSoon() {
        Toast.makeText(c, "Coming soon", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop () {
        super.onStop();
    }
}

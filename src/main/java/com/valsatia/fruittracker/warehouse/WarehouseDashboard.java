/*
 * Builds the warehouse menu as a list of three cards, each opening another screen when tapped:
 * CartScreen for tagbot messages, PalletScanner, or DeviceRFIDTagLinking. The adapter is attached
 * to the still-empty list first, and the cards are then added in display order. A final
 * notifyDataSetChanged makes the list show them.
 */
package com.valsatia.fruittracker.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.palletmanagement.PalletScanner;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GeneralDashboardCard;
import com.valsatia.fruittracker.warehouse.devicerfidtaglinker.DeviceRFIDTagLinking;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

public class WarehouseDashboard extends FTActivity {

    private CardListView listView;
    private List<Card> optionsArray;
    private CardArrayAdapter cardAdapter;
    private RelativeLayout noPermsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigns the inherited app field from the application context; the cast throws
        // ClassCastException unless the application object is a FruitTrackerApp.
        app = (FruitTrackerApp) getApplicationContext();

        listView = (CardListView) findViewById(R.id.cardListView);
        noPermsView = (RelativeLayout) findViewById(R.id.noPermsView);
        optionsArray = new ArrayList<Card>();

        // Cards added to optionsArray below are announced to the adapter by the
        // notifyDataSetChanged call at the end of onCreate.
        cardAdapter = new CardArrayAdapter(c, optionsArray);
        listView.setAdapter(cardAdapter);
        optionsArray.clear();

        ///////////////////////// Tagbot Notifications /////////////////////////
        optionsArray.add(new GeneralDashboardCard(c, ContextCompat.getDrawable(c, R.drawable.ic_nfc), "Tagbot Notifications", "View messages from tagbots.", new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent(c, CartScreen.class);
                startActivity(intent);
            }
        }));
        ///////////////////////////////////////////////////////////////////////////

        ///////////////////////// Pallet Operations /////////////////////////
        optionsArray.add(new GeneralDashboardCard(c, ContextCompat.getDrawable(c, R.drawable.ic_pallet), "Pallet Operations", "Split, merge, and move pallets and masters.", new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent(c, PalletScanner.class);
                startActivity(intent);
            }
        }));
        ///////////////////////////////////////////////////////////////////////////

        ///////////////////////// Device RFID Tag Linker /////////////////////////
        optionsArray.add(new GeneralDashboardCard(c, ContextCompat.getDrawable(c, R.drawable.ic_rfid_tablet_36dp), "Device <-> RFID Tag Linker", "Let Croptracker know which RFID tag(s) represent this device.", new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent(c, DeviceRFIDTagLinking.class);
                startActivity(intent);
            }
        }));


        // When at least one card was added, this refreshes the adapter, shows the card list and
        // hides noPermsView.
        if (!optionsArray.isEmpty()) {
            cardAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            noPermsView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noPermsView.setVisibility(View.VISIBLE);
        }
    }

    private void comingSoon() {
        Toast.makeText(c, "Coming soon", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

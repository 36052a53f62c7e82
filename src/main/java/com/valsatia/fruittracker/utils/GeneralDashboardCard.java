package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Dashboard card with a title, a description and a drawable icon. It uses the same inner layout
 * as DashboardObject, which shows an SVG asset instead.
 */
public class GeneralDashboardCard extends Card {

    private Drawable icon;
    private String title;
    private String desc;

    public GeneralDashboardCard(Context ctx, Drawable icon, String title, String desc, OnCardClickListener onClick) {
        super(ctx, R.layout.dashboard_item_cell_layout);
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.setOnClickListener(onClick);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        ((TextView) view.findViewById(R.id.actionTitle)).setText(title);
        ((TextView) view.findViewById(R.id.actionDesc)).setText(desc);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageDrawable(icon);
    }
}

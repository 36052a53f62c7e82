/*
 * A dashboard card that inflates the item cell layout and fills it with a colored selector strip,
 * a title, a description and an SVG icon. The constructor stores these values and the click
 * listener. The card library then calls setupInnerViewElements while binding the view, which reads
 * them back through the getters.
 */
package com.valsatia.fruittracker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.fruittracker.utils.Utils;

import it.gmariotti.cardslib.library.internal.Card;

public class DashboardObject extends Card {

    private String actionTitle;
    private String actionDesc;
    private String assetPath;
    /**
     * Passed to Color.parseColor, which throws IllegalArgumentException for a string it cannot
     * parse.
     */
    private String selectorColor;
    /**
     * Context kept for loading the SVG icon when the view is bound.
     */
    private Context c;

    public DashboardObject(Context ctx, String selectorColor, String title,String desc, String path, OnCardClickListener onClick){
        super(ctx, R.layout.dashboard_item_cell_layout);
        c = ctx;
        actionTitle = title;
        actionDesc = desc;
        assetPath = path;
        this.selectorColor = selectorColor;
        this.setOnClickListener(onClick);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Retrieve elements
        TextView title = (TextView) view.findViewById(R.id.actionTitle);
        TextView desc = (TextView) view.findViewById(R.id.actionDesc);
        ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
        View selector = view.findViewById(R.id.selector);
        selector.setBackgroundColor(Color.parseColor(selectorColor));
        title.setText(getActionTitle());
        desc.setText(getActionDesc());
        // The asset path is a file name such as block_icon.svg, loaded into the icon view.
        Utils.setSVGInImageView(c,img,getAssetPath());
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }


}

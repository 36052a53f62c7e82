/*
 * Shows one registration package as a tappable card that acts as a checkable item. init inflates
 * the card layout, fills it from the package, tags the view with the subscription key and makes
 * the card its own click listener. A click toggles the checked flag. setChecked then restyles the
 * card through refreshColours, whose colour getters each pick one of two resources from that flag,
 * and reports the new state to the PackageSelectedListener.
 */
package com.valsatia.fruittracker.registration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

public class PackagePricingLayout extends LinearLayout implements Checkable, View.OnClickListener {

    private static final String TAG = "PackingPricingLayout";
    /**
     * init reads this package, so it must be set before init runs; only the (Context,
     * RegistrationPackage) constructor assigns it first.
     */
    private RegistrationPackage pkg;
    private LinearLayout parentLayout;
    private TextView title;
    private TextView price; // or quote if hide price
    private TextView perMonth; // hide if hide price
    private TextView description;
    private View divider;

    /**
     * Drives every background and colour chosen in refreshColours.
     */
    private boolean checked;
    /**
     * setChecked calls this listener without a check, so it has to be set before the first click
     * or setChecked call.
     */
    private PackageSelectedListener onPackgeSelectedListener;

    public PackagePricingLayout(Context context) {
        super(context);
        init();
    }

    public PackagePricingLayout(Context context, RegistrationPackage pkg) {
        super(context);
        this.pkg = pkg;
        init();
    }

    public PackagePricingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackagePricingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PackagePricingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.registration_package, this, true);

        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        perMonth = (TextView) findViewById(R.id.perMonth);
        description = (TextView) findViewById(R.id.description);
        divider = findViewById(R.id.divider);

        title.setText(pkg.getTitle());
        // When the rate is hidden, the per-month label is removed and the price view shows a
        // contact message instead of an amount.
        if (pkg.hideRate()){
            perMonth.setVisibility(View.GONE);
            price.setText("Contact us for pricing");
        } else {
            // The price string is shown as received with a dollar sign in front, so "25" becomes
            // "$25".
            price.setText("$" + pkg.getPrice());
        }
        description.setText(pkg.getPlaintextDescription());
        setTag(pkg.getSubscriptionKey());

        refreshColours();

        setOnClickListener(this);
    }

    /**
     * Runs after each checked change, and every colour is read again from the current checked
     * state.
     */
    public void refreshColours(){
        parentLayout.setBackground(getPkgBackground());
        // When the rate is hidden, the price view holds a plain message, so it takes the body text
        // colour instead of the price highlight.
        price.setTextColor(pkg.hideRate() ? getTextColour() : getPriceColour());
        price.setLinkTextColor(getPriceColour()); // applies only to links in the price text
        perMonth.setTextColor(getTextColour());
        description.setTextColor(getTextColour());
        divider.setBackgroundColor(getDividerColour());
    }

    public RegistrationPackage getPackage() {
        return pkg;
    }

    /**
     * Only stores the package; the texts that init filled in are not updated.
     */
    public void setPackage(RegistrationPackage pkg) {
        this.pkg = pkg;
    }

    @Override
    public void setChecked(boolean checked){
        this.checked = checked;
        refreshColours();
        // Fires on unchecking too, with checked false. PackageSelection relies on this call to
        // uncheck the other cards, whose own callbacks then carry false.
        onPackgeSelectedListener.onPackageSelected(pkg, checked);
    }

    @Override
    public boolean isChecked(){
        return checked;
    }

    @Override
    public void toggle(){
        // Clicking a card that is already checked unchecks it, which leaves no card checked.
        setChecked(!checked);
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    public PackageSelectedListener getOnPackgeSelectedListener() {
        return onPackgeSelectedListener;
    }

    public void setOnPackgeSelectedListener(PackageSelectedListener onPackgeSelectedListener) {
        this.onPackgeSelectedListener = onPackgeSelectedListener;
    }

    /**
     * A checked card gets the primary-coloured rounded background, and an unchecked one gets the
     * white background with a green border.
     */
    private Drawable getPkgBackground(){
        return checked ?
                ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_primary) :
                ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_white_green_border);
    }

    private int getPriceColour(){
        return checked ?
                ContextCompat.getColor(getContext(), R.color.colorPrimaryHighlight) :
                ContextCompat.getColor(getContext(), R.color.colorAccent);
    }

    private int getTextColour(){
        return checked ?
                ContextCompat.getColor(getContext(), android.R.color.white) :
                ContextCompat.getColor(getContext(), android.R.color.black);
    }

    private int getDividerColour(){
        return checked ?
                ContextCompat.getColor(getContext(), R.color.colorPrimaryDark) :
                ContextCompat.getColor(getContext(), R.color.dividers);
    }


}

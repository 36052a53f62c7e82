package com.valsatia.fruittracker.pack;

import android.content.Context;
import android.content.Intent;

import com.valsatia.fruittracker.fieldpack.FieldPackOutputArrayAdapter;

import java.util.List;

/**
 * Rows of PackOutputList, drawn like the field pack outputs. A product's new-pallet menu opens
 * EditPalletForm for that many new pallets of the product instead of creating empty ones at once.
 */
public class PackOutputArrayAdapter extends FieldPackOutputArrayAdapter {
    private Context context;
    private String packEventId;

    public PackOutputArrayAdapter(Context context, int textViewResourceId, List<PackOutputObject> objects, String packEventId) {
        super(context, textViewResourceId, objects, packEventId);
        this.context = context;
        this.packEventId = packEventId;
    }

    @Override
    protected void creatPallets(String productId, int numberOfPallets) {
        Intent intent = new Intent(context, EditPalletForm.class);
        intent.putExtra("EXTRA_PRODUCT", productId);
        intent.putExtra("EXTRA_PALLET_NUMBER", numberOfPallets);
        intent.putExtra("EXTRA_SHOW_PRODUCT_SELECT", false);
        intent.putExtra("com.valsatia.fruittracker.PACK", packEventId);
        context.startActivity(intent);
    }
}

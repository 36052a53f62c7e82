/*
 * Contract for producing a View for an object, given a possibly recycled convertView.
 */
package com.valsatia.fruittracker.utils;

import android.view.View;

public interface AdapterViewInterface {

    public View getView(View convertView, Object object);
}

/*
 * Callback interface whose single method signals that a list has finished filtering.
 */
package com.valsatia.fruittracker.shipping;

public interface FilterListener {
    void onListFiltered();
}

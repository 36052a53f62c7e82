/*
 * Pair of callbacks notified when a view expands or collapses.
 */
package com.valsatia.fruittracker.utils;

public interface CollapseListener {

    void onViewExpand();

    void onViewCollapse();
}

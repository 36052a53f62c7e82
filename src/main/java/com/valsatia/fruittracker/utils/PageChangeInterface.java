/*
 * Receives a requested page number together with an ExecutePageChange.
 */
package com.valsatia.fruittracker.utils;

public interface PageChangeInterface {

    public void onPageChangeRequested(int newPage, ExecutePageChange doPageChange);
}

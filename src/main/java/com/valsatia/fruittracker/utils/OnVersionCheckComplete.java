package com.valsatia.fruittracker.utils;

//Interface to be used to handle returning of result in some child classes
public interface OnVersionCheckComplete {

    /**
     * The version check result arrives as one string.
     */
    void onVersionCheckComplete(String result);
}

package com.valsatia.fruittracker.utils;

public interface ProcessInBackground {
    void progressListener(Integer... values);
    void processResultString(String result);
}

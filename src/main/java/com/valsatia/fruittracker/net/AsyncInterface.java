/*
 * Callback pair: parseResults turns a response string into a NetworkResultSuccess, which
 * loadIntoUI receives.
 */
package com.valsatia.fruittracker.net;

public interface AsyncInterface {
    NetworkResultSuccess parseResults(String result);
    void loadIntoUI(NetworkResultSuccess result);
}

/*
 * Callback pair reporting whether authentication succeeded, or failed with a message.
 */
package com.valsatia.fruittracker.utils;

public interface OnHeadlessAuthenticate {

    void onAuthenticateSuccess();
    void onAuthenticateFail(String message);
}

package com.valsatia.fruittracker.net;

/**
 * Outcome of a network request as handed to AsyncInterface.loadIntoUI. A new result counts as a
 * success with an empty message until a parser marks it failed.
 */
public class NetworkResultSuccess {

    private boolean success;
    private String errorMsg;

    public NetworkResultSuccess() {
        this(true, "");
    }

    public NetworkResultSuccess(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

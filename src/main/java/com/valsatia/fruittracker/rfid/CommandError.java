package com.valsatia.fruittracker.rfid;

/**
 * A command the reader could not carry out, passed to TagScanInterface.onCommandError.
 */
public class CommandError {
    private final String mMessage;

    public CommandError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

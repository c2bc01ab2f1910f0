package com.obmenia.ninjafishing;

/** Stand-in (see Facebook): an error that a Facebook dialog reports. */
public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}

package com.obmenia.ninjafishing;

/** Stand-in (see Facebook): an error that the Facebook service reports. */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}

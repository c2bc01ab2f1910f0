package com.obmenia.ninjafishing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Facebook sign-in service and its dialogs, which are not rebuilt: authorize makes
 * a session of its own and completes, and the feed dialog completes with a post id. Only a test's
 * own call makes the next call end with an error or a cancel. Dialogs are logged under the tag
 * "Facebook".
 */
public class Facebook {
    private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;
    private static Throwable nextError;
    private static boolean cancelNext;

    private String accessToken;
    private long accessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (!failed(listener)) {
            setAccessToken(UUID.randomUUID().toString());
            setAccessExpires(System.currentTimeMillis() + SESSION_LENGTH);
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            listener.onComplete(values);
        }
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Log.i("Facebook", action + " dialog: " + parameters);
        if (!failed(listener)) {
            Bundle values = new Bundle();
            values.putString("post_id", UUID.randomUUID().toString());
            listener.onComplete(values);
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < accessExpires;
    }

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String token) { accessToken = token; }
    public long getAccessExpires() { return accessExpires; }
    public void setAccessExpires(long time) { accessExpires = time; }

    /** A test's own call: the next authorize or dialog ends with this FacebookError or DialogError. */
    public static void failNextCall(Throwable error) {
        nextError = error;
    }

    /** A test's own call: the user cancels the next authorize or dialog. */
    public static void cancelNextCall() {
        cancelNext = true;
    }

    private static boolean failed(DialogListener listener) {
        Throwable error = nextError;
        boolean cancel = cancelNext;
        nextError = null;
        cancelNext = false;
        if (error instanceof FacebookError) {
            listener.onFacebookError((FacebookError) error);
        } else if (error instanceof DialogError) {
            listener.onError((DialogError) error);
        } else if (cancel) {
            listener.onCancel();
        } else {
            return false;
        }
        return true;
    }
}

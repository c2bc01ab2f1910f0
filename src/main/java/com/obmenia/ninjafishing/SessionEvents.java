package com.obmenia.ninjafishing;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners how a Facebook login ends. A listener is registered once, however
 * often it is added.
 */
public class SessionEvents {

    /**
     * Iteration works on a snapshot, so a listener may add listeners during a callback without a
     * ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();

    public static void addAuthListener(AuthListener listener) {
        mAuthListeners.addIfAbsent(listener);
    }

    /**
     * Listeners are called on the caller's thread, in the order they were added.
     */
    public static void onLoginSuccess() {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static interface AuthListener {
        public void onAuthSucceed();
        public void onAuthFail(String error);
    }

    public static interface LogoutListener {
        public void onLogoutBegin();
        public void onLogoutFinish();
    }
}

/*
 * Runs a Facebook SDK login that asks for publish_stream, and keeps the saved session in step with
 * session events. init must come before logIn, because it stores the activity and Facebook object
 * that logIn uses and registers the session listener. The login dialog's outcome is passed to
 * SessionEvents as a success or an error. A successful auth saves the session through SessionStore
 * and a finished logout clears it. Each failure path calls wallPostFailure so the native side
 * re-enables its GUI.
 */
package com.obmenia.ninjafishing;

import android.app.Activity;
import android.os.Bundle;

public class FacebookListener {
	private Activity mActivity;
	private Facebook mFb;
    private static final String[] mPermissions =
    	        new String[] {"publish_stream"};
      private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

      	public void onAuthSucceed() {
      		SessionStore.save(mFb, NinjaFishingActivity.getContext());
      	}

      	public void onAuthFail(String error) {
      		NinjaFishingLib.wallPostFailure();
      	}

      	public void onLogoutBegin() {

      	}

      	public void onLogoutFinish() {
      		SessionStore.clear(NinjaFishingActivity.getContext());
      	}
      }

      private SessionListener mSessionListener = new SessionListener();

    public void init(Activity act, Facebook fb) {
    	mActivity = act;
    	mFb = fb;
    	SessionEvents.addAuthListener(mSessionListener);
    }

    public void logIn() {
        mFb.authorize(mActivity, FacebookListener.mPermissions,
        		new LoginDialogListener());
    }
    
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
            
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
            NinjaFishingLib.wallPostFailure();
            
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
            NinjaFishingLib.wallPostFailure();
            
        }

        public void onCancel() {
            // A cancel is reported with a fixed message, the same way as a dialog error.
            SessionEvents.onLoginError("Action Canceled");
            NinjaFishingLib.wallPostFailure();
            
        }
    }

}

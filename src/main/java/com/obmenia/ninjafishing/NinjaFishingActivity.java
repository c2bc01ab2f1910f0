/*
 * Hosts the native game's view full-screen and runs Chartboost, Flurry and the stored Facebook
 * session through the activity lifecycle. Its static and instance methods serve the native side
 * for alerts, device checks, purchases, analytics, ads, game services and server promotions. The
 * static methods reach the activity through instance, which is set in onCreate, so none of them
 * may run before onCreate. Store-specific work goes to abstract methods each subclass supplies;
 * buyIAP, consumeIAP and queryInventory only forward to them. Promo and event answers are fetched
 * on background threads into serverAnswers, and promoAndEventCheckState lets callers poll whether
 * the fetches are done.
 */
package com.obmenia.ninjafishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.GamesClient;
import com.jirbo.adcolony.AdColony;
import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game's activity: it hosts the native game's view and answers the calls that the native game
 * makes through NinjaFishingLib and NinjaFishingView. Each store build extends it with its billing,
 * notifications and platform features.
 */
public abstract class NinjaFishingActivity extends Activity {
	static String TAG = "NinjaFishingActivity";

	/**
	 * Used as the "link" of Facebook feed posts made by askToPost.
	 */
	public static String GAMEURL = "";
	/**
	 * Page the review alert's Rate button opens.
	 */
	public static String GAMEURLREVIEW = "";

	/**
	 * Set in onCreate and not cleared on destroy, so getInstance, getContext and every static
	 * helper use the most recently created activity.
	 */
	private static NinjaFishingActivity instance = null;

	/**
	 * Read in onCreate (the Chartboost ids) and onStart (the Flurry key), so a subclass must
	 * assign them before those run; STORE_NAME appears in the review prompt.
	 */
	protected String STORE_NAME = "";
	protected String FLURRY_APP_KEY = "";
	protected String CHARTBOOST_APP_ID = "";
	protected String CHARTBOOST_APP_SIG = "";

	protected Handler handler = new Handler(Looper.getMainLooper());
	protected ProgressDialog mProgressDlg = null;

	/** Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE: how the device stands at rotation 0. */
	public int mNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;

	private NinjaFishingView mView;
	private Facebook mFacebook;
	/**
	 * Static, so one listener and one auth callback serve every activity instance; addIfAbsent in
	 * SessionEvents keeps nativeAuthListener from being registered twice when the activity is
	 * recreated.
	 */
	private static FacebookListener facebookListener = new FacebookListener();
	private static SessionEvents.AuthListener nativeAuthListener = new SessionEvents.AuthListener() {
		public void onAuthSucceed() {
			NinjaFishingLib.onAuthSucced();
		}

		// Login failures are not passed on to the native game.
		public void onAuthFail(String error) {
		}
	};

	/**
	 * Gate for chartBoostShow, toggled through chartBoostAllowInterstitial; being static, it keeps
	 * its value across activity recreation.
	 */
	private static boolean interstitialAllowed = true;

	// the game server's answers, "promo" and "event", and how many checks have finished
	private Map<String, JSONObject> serverAnswers = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * Counts finished fetches, successful or not. After one checkPromo and one checkSpecialEvent
	 * it reaches 2; further checks keep raising it, since nothing resets it.
	 */
	private AtomicInteger promoAndEventCheckState = new AtomicInteger(0);

	public static NinjaFishingActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that the static helpers already work while the rest of onCreate runs.
		instance = this;

		// Android requires requestWindowFeature to come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mNaturalOrientation = naturalOrientation();

		RelativeLayout layout = new RelativeLayout(this);
		mView = new NinjaFishingView(this);
		layout.addView(mView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Lets the store build add its own views to the layout before the layout becomes the
		// content view.
		addToLayout(layout);
		setContentView(layout);

		Chartboost.startSession(this, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIG);

		mFacebook = new Facebook();
		// Restores any saved token and expiry before the listener gets the Facebook object, so a
		// still-valid session is known at start.
		SessionStore.restore(mFacebook, this);
		facebookListener.init(this, mFacebook);
		SessionEvents.addAuthListener(nativeAuthListener);
	}

	private int naturalOrientation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Rotation says how far the display is turned from its natural position; a quarter turn
		// flips the current orientation relative to the natural one. A tablet in landscape at
		// ROTATION_0 gives landscape true and turned false, so LANDSCAPE. A phone held sideways at
		// ROTATION_90 gives true and true, so PORTRAIT.
		return landscape != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, FLURRY_APP_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view resumes before the accelerometer restarts, and listening starts only where the
		// sensor is reported as supported.
		mView.onResume();
		if (NinjaFishingAccelerometer.isSupported()) {
			NinjaFishingAccelerometer.startListening();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		// Stopped unconditionally, which also stops listening started by
		// forceListeningToAccelerometer.
		NinjaFishingAccelerometer.stopListening();
	}

	@Override
	public void onBackPressed() {
		// The native game gets the back press first; only when goBack returns false does Android's
		// default, finishing the activity, happen.
		if (!NinjaFishingLib.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The native side is told to exit before the activity's own teardown runs.
		NinjaFishingLib.exitApp();
		super.onDestroy();
	}

	/** The page that a notification asked to open, else "". */
	public String getAppStartingPoint() {
		// Null when the activity was not started with the pageToOpen extra, as on a plain launch.
		String page = getIntent().getStringExtra("pageToOpen");
		return page != null ? page : "";
	}

	/**********************************************/
	/*    Store build                             */
	/**********************************************/

	protected abstract void addToLayout(RelativeLayout layout);
	public abstract void showGameFeed(boolean show);
	public abstract int getGameFeedHeight();
	public abstract void openDashboard();
	public abstract void submitAchievement(String id, double percentComplete);
	public abstract void showPlatformLogin();
	public abstract void onGameStart();
	public abstract void request(String text);
	public abstract void share(String text);
	protected abstract void purchase(String productID);
	protected abstract void consume(String productID);
	protected abstract void queryOwnedInventory();
	public abstract void createBuildingCompleteNotification(int seconds);

	/**********************************************/
	/*    Alerts                                  */
	/**********************************************/

	/** Shows a dialog on the UI thread; answer hears the button pressed. no may be null. */
	private static void ask(final String title, final String message, final String yes, final String no, final DialogInterface.OnClickListener answer) {
		// ask may be called from any thread, so the builder runs on the UI thread. The dialog is
		// not cancelable, so a button is the only way out; with a null answer the buttons just
		// close it.
		instance.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(instance)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(yes, answer);
				if (no != null) {
					builder.setNegativeButton(no, answer);
				}
				builder.show();
			}
		});
	}

	public static void showGeneralAlert(String title, String text) {
		ask(title, text, "OK", null, null);
	}

	public static void showResetAlert() {
		ask("Reset Profile", "Are you sure you want to reset your profile? All your progress will be lost.", "Yes", "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is BUTTON_POSITIVE for Yes and BUTTON_NEGATIVE for No, so only Yes
						// resets the profile.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							NinjaFishingLib.resetProfile();
						}
					}
				});
	}

	public static void showAskForReviewAlert() {
		ask("Rate Ninja Fishing", "Enjoying Ninja Fishing? Please take a moment to rate it in the " + instance.STORE_NAME + ".", "Rate", "Not now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The browser opens first and hasReviewed is reported after; Not now
							// reports nothing.
							NinjaFishingView.instance.displayBrowserForURL(GAMEURLREVIEW);
							NinjaFishingLib.hasReviewed();
						}
					}
				});
	}

	public static void showWallPostAlert() {
		askToPost("Post Ninja Fishing to your Facebook wall?", "Come fishing with me in Ninja Fishing!");
	}

	public static void showWallPostScoreAlert(int score) {
		askToPost("Post your score of " + score + " to your Facebook wall?", "I scored " + score + " in Ninja Fishing!");
	}

	private static void askToPost(String question, final String description) {
		ask("Facebook", question, "Post", "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel in the confirm dialog counts as a failed post, as do Facebook errors and
				// cancels in the feed dialog below.
				if (which != DialogInterface.BUTTON_POSITIVE) {
					NinjaFishingLib.wallPostFailure();
					return;
				}
				Bundle params = new Bundle();
				params.putString("link", GAMEURL);
				params.putString("name", "Ninja Fishing");
				params.putString("description", description);
				// Opens Facebook's feed dialog on the current activity with the game link, name
				// and description.
				instance.mFacebook.dialog(instance, "feed", params, new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						NinjaFishingLib.wallPostCompleted();
					}

					public void onFacebookError(FacebookError e) {
						NinjaFishingLib.wallPostFailure();
					}

					public void onError(DialogError e) {
						NinjaFishingLib.wallPostFailure();
					}

					public void onCancel() {
						NinjaFishingLib.wallPostFailure();
					}
				});
			}
		});
	}

	/**********************************************/
	/*    Device                                  */
	/**********************************************/

	public static void vibrate() {
		// vibrationEnabled is just hasVibrator, so devices without one skip the 50 ms buzz.
		if (vibrationEnabled()) {
			((Vibrator) instance.getSystemService(VIBRATOR_SERVICE)).vibrate(50);
		}
	}

	public static boolean vibrationEnabled() {
		return ((Vibrator) instance.getSystemService(VIBRATOR_SERVICE)).hasVibrator();
	}

	public static boolean deviceHasHighResolutionScreen() {
		DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
		// High resolution means the longer side is at least 960 px in either orientation: 540x960
		// qualifies, 480x854 does not.
		return Math.max(metrics.widthPixels, metrics.heightPixels) >= 960;
	}

	public boolean checkReachability() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null active network means no connection at all; the check requires connected, not
		// merely connecting.
		return network != null && network.isConnected();
	}

	public void forceListeningToAccelerometer() {
		// Starts the sensor even where onResume would skip it because isSupported is false, and
		// avoids starting it twice.
		if (!NinjaFishingAccelerometer.isListening()) {
			NinjaFishingAccelerometer.startListening();
		}
	}

	/**********************************************/
	/*    In-app purchases                        */
	/**********************************************/

	public static void buyIAP(String productID) {
		getInstance().purchase(productID);
	}

	public static void consumeIAP(String productID) {
		getInstance().consume(productID);
	}

	public static void queryInventory() {
		getInstance().queryOwnedInventory();
	}

	/** Records the purchase token of the SKU, so that it is known when the transaction completes. */
	public void onPurchaseCompleted(String token, String sku, String packageName) {
		// Stored under purchaseToken_<sku> in NFPrefFile, so a later purchase of the same SKU
		// overwrites it; commit writes synchronously on the calling thread.
		getSharedPreferences("NFPrefFile", MODE_PRIVATE).edit().putString("purchaseToken_" + sku, token).commit();
	}

	/**********************************************/
	/*    Facebook                                */
	/**********************************************/

	public void logIn() {
		facebookListener.logIn();
	}

	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	/**********************************************/
	/*    Analytics                               */
	/**********************************************/

	public static void flurryLogEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

	public void sendGAIEvent(String category, String action, String label) {
		EasyTracker.sendEvent(category, action, label);
	}

	public void sendGAIView(String path) {
		EasyTracker.sendView(path);
	}

	public void nativeCrashed() {
		FlurryAgent.onError("NativeCrash", "The native game crashed", "NinjaFishingLib");
	}

	/**********************************************/
	/*    Ads and offers                          */
	/**********************************************/

	public static void chartBoostAllowInterstitial(boolean value) {
		interstitialAllowed = value;
	}

	public static void chartBoostShow() {
		// When false, interstitial requests are dropped silently; more-games and the offer wall
		// are not gated.
		if (interstitialAllowed) {
			Chartboost.showInterstitial();
		}
	}

	public static void chartBoostShowMoreGames() {
		Chartboost.showMoreApps();
	}

	public static void tapJoyShowOfferWall() {
		TapjoyConnect.showOffers();
	}

	public static void getIncentives() {
		// The whole balance is spent and the same amount granted as gold; zero or negative
		// balances change nothing. For example, 30 points gives spendTapPoints(30) and
		// rewardGold(30).
		int points = TapjoyConnect.getTapPoints();
		if (points > 0) {
			TapjoyConnect.spendTapPoints(points);
			NinjaFishingLib.rewardGold(points);
		}
	}

	public static void adColonyShowVideo() {
		AdColony.showRewardedVideo(new AdColony.RewardListener() {
			// The gold granted equals the reward amount the SDK reports.
			public void onReward(int amount) {
				NinjaFishingLib.rewardGold(amount);
			}
		});
	}

	/**********************************************/
	/*    Google Play game services               */
	/**********************************************/

	public boolean isGooglePlayServiceAvailable() {
		return GamesClient.isAvailable();
	}

	public void signIntoPlayService() {
		GamesClient.signIn();
	}

	public void showAchievements() {
		GamesClient.showAchievements();
	}

	public void showLeaderboards() {
		GamesClient.showLeaderboards();
	}

	public void submitScore(String leaderboard, int score) {
		GamesClient.submitScore(leaderboard, score);
	}

	public static void submitAchievement(String id) {
		GamesClient.unlockAchievement(id);
	}

	public static void submitIncAchievement(String id, int increment) {
		GamesClient.incrementAchievement(id, increment);
	}

	public static void sendTweet(String text, String url, String hashtags) {
		// Each part goes through Uri.encode, so spaces, ampersands and hash signs cannot break the
		// query; the intent page opens through the view's browser helper.
		NinjaFishingView.instance.displayBrowserForURL("https://twitter.com/intent/tweet?text=" + Uri.encode(text)
				+ "&url=" + Uri.encode(url) + "&hashtags=" + Uri.encode(hashtags));
	}

	/**********************************************/
	/*    Promotions and events                   */
	/**********************************************/

	public void checkPromo() {
		fetchFromGameServer("promo");
	}

	public void checkSpecialEvent() {
		fetchFromGameServer("event");
	}

	/** Off the UI thread; a failed fetch counts as finished too, with an empty answer. */
	private void fetchFromGameServer(final String what) {
		// The name is appended directly to the configured base string, so game_server_url must
		// already end with whatever separator the server expects before "promo" or "event".
		final String address = getString(R.string.game_server_url) + what;
		// One plain thread per fetch. The answer is stored in the concurrent map before the
		// counter rises, so a caller who sees the count go up finds the answer already there.
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer = new JSONObject();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					InputStream in = connection.getInputStream();
					// The \A delimiter makes Scanner return the whole body as one token. An empty
					// body throws NoSuchElementException, which is caught below along with
					// timeouts, HTTP error statuses and bad JSON.
					answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
				} catch (Exception e) {
					Log.w(TAG, "No " + what + " from the game server: " + e);
				}
				// Stored even on failure, replacing any earlier answer with an empty object.
				serverAnswers.put(what, answer);
				promoAndEventCheckState.incrementAndGet();
			}
		}).start();
	}

	public int getPromoAndEventCheckState() {
		return promoAndEventCheckState.get();
	}

	private JSONObject serverAnswer(String what) {
		JSONObject answer = serverAnswers.get(what);
		// A missing answer reads as an empty object, so the opt calls give 0, false or "" instead
		// of throwing.
		return answer != null ? answer : new JSONObject();
	}

	public void updatePromoAndEventState() {
		// Example: promo {"state":1} and event {"id":3,"popUp":true} set promo state 1, event 3
		// and pop-up true; before any fetch has finished, all three are 0 or false.
		NinjaFishingLib.setPromoState(serverAnswer("promo").optInt("state"));
		NinjaFishingLib.setSpecialEvent(serverAnswer("event").optInt("id"));
		NinjaFishingLib.setSpecialEventPopUpState(serverAnswer("event").optBoolean("popUp"));
	}

	public static void showDailyPromoAlert() {
		JSONObject promo = instance.serverAnswer("promo");
		// With no promo answer, the alert's title and message are empty strings.
		showGeneralAlert(promo.optString("title"), promo.optString("message"));
	}

	public static void offerDailyBonus() {
		final int bonus = instance.serverAnswer("promo").optInt("bonus");
		// A missing or zero bonus shows nothing. The amount is read once, so the gold rewarded
		// matches the number shown in the dialog.
		if (bonus > 0) {
			ask("Daily Bonus", "Collect your daily bonus of " + bonus + " gold!", "Collect", "Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						NinjaFishingLib.rewardGold(bonus);
					}
				}
			});
		}
	}
}

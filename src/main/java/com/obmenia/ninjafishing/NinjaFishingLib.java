/*
 * Bridges the Java side and the native game library, which is loaded when the class is
 * initialised. The native declarations are the calls Java makes into the game: the view's renderer
 * drives init, update and context reloads, and the handlers push in touch, accelerometer, store
 * and social results. The private static methods, which Java code outside the class cannot reach,
 * run the other way. Each forwards a request to the registered NativeEventListener, to
 * NinjaFishingActivity or to the UserData singleton. The UserData ones need UserDataInit to have
 * run first.
 */
package com.obmenia.ninjafishing;

import android.content.pm.PackageManager;

import java.io.FileDescriptor;

public class NinjaFishingLib {
  
  static {
	  // Runs once when the class is first used, so the library is loaded before any native method
	  // below can be called.
	  System.loadLibrary("ninjafishing");
  }
  
  /**
   * The view calls init once, on the first surface change, with the surface size and the app's
   * files directory; later surface changes go to reinitializeContext instead.
   */
  public static native int init(int width, int height, String path);
  public static native void exitApp();
  public static native int update();
  public static native void addDescriptor(String descriptorName, String path);
  public static native void initDescriptor(String descriptorName, FileDescriptor fd, long offset, long length);
 
  public static native void reinitializeContext(int width, int height);
  public static native void resume();
  public static native void pause();
  /**
   * The view passes eventType 0 for a press, 1 for a throttled move and 2 for a release.
   */
  public static native void processTouchEvent(int x, int y, int eventType);
  /**
   * Receives the low-passed, scaled and orientation-remapped values from
   * NinjaFishingAccelerometer.
   */
  public static native void processAccelerometer(float x, float y, float z);
  public static native boolean goBack();
  public static native void reloadTextures();
  public static native void completeTransaction(String sku);
  public static native void revokeTransaction(String sku);
  public static native void  rewardGold(int gold);
  public static native void  reenableGUI();
  public static native void  storeOwnedSKU(String sku);
  public static native void  wallPostCompleted();
  public static native void  setPromoState(int state);
  public static native void  setSpecialEvent(int eventID);
  public static native void  setSpecialEventPopUpState(boolean state);
  public static native void  hasReviewed();
  public static native void  onAuthSucced();
  public static native void  resetProfile();
  
  /**
   * A failed wall post and a failed transaction both do only one thing: re-enable the native GUI.
   */
  public static void wallPostFailure() {
	  NinjaFishingLib.reenableGUI();
  }
  
  public static void failedTransaction() {
		  NinjaFishingLib.reenableGUI();
  }
  
  
  /**
   * NinjaFishingView's one-argument constructor registers itself here; until a listener is set,
   * each listener-backed method below does nothing or returns its fallback.
   */
  private static NativeEventListener listener;
  
  public static void setListener(NativeEventListener eventListener){
        listener = eventListener;
  }
  
  private static void displayBrowserForURL(String urlString){
  		if(listener != null){
  			listener.displayBrowserForURL(urlString);
  		}
  }
  
  private static void vibrate() {
	  		if(listener != null){
	  			listener.vibrate();
	  		} 
  }

  private static boolean vibrationEnabled() {
			if(listener != null){
				return listener.vibrationEnabled();
			} 
			// With no listener registered, vibration counts as disabled.
			return false;
 
  }
  
  private static void showResetAlert(){
  		if(listener!=null)
  			listener.showResetAlert();
  		}
  
  private static void showGeneralAlert(String title, String message){
  	if(listener!=null)
  		listener.showGeneralAlert(title, message);
  }
  
  private static void showWallPostAlert() {
			if(listener!=null)
				listener.showWallPostAlert();
  }
  
  private static void showWallPostScoreAlert(int score) {
		if(listener!=null)
			listener.showWallPostScoreAlert(score);
  }
  
  private static String appVersion() {
	  
	  // Stays empty when no listener is set or the package lookup throws; otherwise it reads name
	  // (code), e.g. versionName 1.4 and versionCode 12 give "1.4 (12)".
	  String versionString = "";
	  
	  if(listener!=null) {
		  
		  try{
		          versionString = NinjaFishingActivity.getContext().getPackageManager().getPackageInfo(NinjaFishingActivity.getContext().getPackageName(), 0).versionName + " (" + NinjaFishingActivity.getContext().getPackageManager().getPackageInfo(NinjaFishingActivity.getContext().getPackageName(), 0).versionCode + ")";
		     
		     }catch(PackageManager.NameNotFoundException e) { 
		         // not crash
		     }
	  }
	    return versionString;
  }
  
  private static boolean isSessionValid(){
	  return NinjaFishingActivity.getInstance().isSessionValid();
  }
  
  private static void nativeCrashed(){
	  NinjaFishingActivity.getInstance().nativeCrashed();
  }
  
  private static void loginFacebook() {
	  NinjaFishingActivity.getInstance().logIn();
  }
  
  private static void openDashboard() {
  	if(listener!=null)
  		listener.openDashboard();
  }
  
  private static int getGameFeedHeight(){
	  return NinjaFishingActivity.getInstance().getGameFeedHeight();
  }
  
  private static void submitScore(String leaderboard, int score){
	  NinjaFishingActivity.getInstance().submitScore(leaderboard, score);
  }
  
  private static void submitAchievement( String pIdentifier, double percentComplete){
	  NinjaFishingActivity.getInstance().submitAchievement(pIdentifier, percentComplete);
  }
  
  /**
   * The overload with a percentage goes through the activity instance, while this one and the
   * incremental form use static methods of the activity.
   */
  private static void submitAchievement( String pIdentifier){
	  NinjaFishingActivity.submitAchievement(pIdentifier);
  }

  private static void submitIncAchievement( String pIdentifier, int increment){
	  NinjaFishingActivity.submitIncAchievement(pIdentifier, increment);
  }
  
  private static void showGameFeed(boolean show){
	  NinjaFishingActivity.getInstance().showGameFeed(show);
  }
  
  private static void showPlatformLogin(){
	  NinjaFishingActivity.getInstance().showPlatformLogin();
  }
  
  private static boolean checkReachability(){
	  return NinjaFishingActivity.getInstance().checkReachability();
  }
  
  private static void showAskForReviewAlert() {
	  NinjaFishingActivity.showAskForReviewAlert();
  }
  
  private static boolean deviceHasHighResolutionScreen() {
	  return NinjaFishingActivity.deviceHasHighResolutionScreen();
  }
  
  private static void setUrlStrings( String url, String reviewUrl) {
	  // Both URLs go into static fields of the activity class rather than into one instance.
	  NinjaFishingActivity.GAMEURL = url;
	  NinjaFishingActivity.GAMEURLREVIEW = reviewUrl;
  }
  
  private static void buyIAP( String prodID) {
	  NinjaFishingActivity.buyIAP(prodID);
  }
  
  private static void consumeIAP( String prodID) {
	  NinjaFishingActivity.consumeIAP(prodID);
  }

  private static void queryInventory() {
	  NinjaFishingActivity.queryInventory();
  }
  
  private static void flurryLogEvent(String eventId) {
	  NinjaFishingActivity.flurryLogEvent(eventId);
  }

  private static void tapJoyShowOfferWall() {
	  NinjaFishingActivity.tapJoyShowOfferWall();
  }
  
  private static void chartBoostShow() {
	  NinjaFishingActivity.chartBoostShow();
  }
  
  private static void chartBoostShowMoreGames() {
	  NinjaFishingActivity.chartBoostShowMoreGames();
  }
  
  private static void chartBoostAllowInterstitial(boolean value) {
	  NinjaFishingActivity.chartBoostAllowInterstitial(value);
  }

  private static void garbageCollect() {
	  // System.gc only requests a collection; the runtime may ignore it.
	  System.gc();
  }

  private static void share(String text) {
	  NinjaFishingActivity.getInstance().share(text);
  }
  
  private static void request(String text) {
	  NinjaFishingActivity.getInstance().request(text);
  }
  
  private static void adColonyShowVideo() {
	  NinjaFishingActivity.adColonyShowVideo();
  }
  
  private static void getIncentives() {
	  NinjaFishingActivity.getIncentives();
  }
  
  private static void showDailyPromoAlert() {
	  NinjaFishingActivity.showDailyPromoAlert();
  }
  
  private static void offerDailyPromo() {
	  // Forwards to offerDailyBonus despite the differing name.
	  NinjaFishingActivity.offerDailyBonus();
  }
  
  private static void sendTweet(String text, String url, String hashtags) {
	  NinjaFishingActivity.sendTweet(text, url, hashtags);
  }

  private static boolean isGooglePlayServiceAvailable() {
	  return NinjaFishingActivity.getInstance().isGooglePlayServiceAvailable();
  }

  private static void signIntoPlayService() {
	  NinjaFishingActivity.getInstance().signIntoPlayService();
  }

  private static void showAchievements() {
	  NinjaFishingActivity.getInstance().showAchievements();
  }

  private static void showLeaderboards() {
	  NinjaFishingActivity.getInstance().showLeaderboards();
  }

  private static void sendGAIEvent(String category, String action, String event) {
	  NinjaFishingActivity.getInstance().sendGAIEvent(category, action, event);
  }


  private static void sendGAIView(String path) {
	  NinjaFishingActivity.getInstance().sendGAIView(path);
  }

  private static void forceListeningToAccelerometer() {
	  NinjaFishingActivity.getInstance().forceListeningToAccelerometer();
  }

  private static void checkPromoAndEventState() {
	  // The promo is checked before the special event; isPromoAndEventCheckComplete reports
	  // completion once the activity's check state reaches 2 or more.
	  NinjaFishingActivity.getInstance().checkPromo();
		NinjaFishingActivity.getInstance().checkSpecialEvent();
  }

  private static boolean isPromoAndEventCheckComplete() {
	  // For example, a state of 1 gives false, while 2 or 3 gives true.
	  return NinjaFishingActivity.getInstance().getPromoAndEventCheckState() >= 2;
  }

  private static void updatePromoAndEventState() {
	  NinjaFishingActivity.getInstance().updatePromoAndEventState();
  }

  private static void createBuildingCompleteNotification(int seconds) {
	  NinjaFishingActivity.getInstance().createBuildingCompleteNotification(seconds);
  }

  private static String getAppStartingPoint() {
	  return NinjaFishingActivity.getInstance().getAppStartingPoint();
  }


	private static void UserDataInit() {
		// Must run before any other UserData call here, since UserData.Init creates the
		// preferences and the editor they use.
		UserData.getInstance().Init(NinjaFishingActivity.getContext());
	}

	private static void UserDataCommit() {
		// Setters only stage values in the shared editor; nothing is saved until this applies
		// them.
		UserData.getInstance().Commit();
	}

	private static void UserDataSetBool(String key, boolean value) {
		UserData.getInstance().SetBool(key, value);
	}

	private static void UserDataSetInteger(String key, int value) {
		UserData.getInstance().SetInteger(key, value);
	}

	private static void UserDataSetDouble(String key, double value) {
		// Doubles are kept as the long holding their raw bit pattern, so UserDataGetDouble returns
		// exactly the value stored.
		UserData.getInstance().SetDouble(key, value);
	}

	private static void UserDataSetString(String key, String value) {
		UserData.getInstance().SetString(key, value);
	}

	private static boolean UserDataGetBool(String key, boolean defaultValue) {
		return UserData.getInstance().GetBool(key, defaultValue);
	}

	/**
	 * Getters read applied values only, so a value set without UserDataCommit is not returned yet.
	 */
	private static int UserDataGetInteger(String key, int defaultValue) {
		return UserData.getInstance().GetInteger(key, defaultValue);
	}

	private static double UserDataGetDouble(String key, double defaultValue) {
		return UserData.getInstance().GetDouble(key, defaultValue);
	}

	private static String UserDataGetString(String key, String defaultValue) {
		return UserData.getInstance().GetString(key, defaultValue);
	}

  /**
   * NinjaFishingView implements this and registers itself; each method is a UI request the game
   * can make through the private forwards above.
   */
  public static interface NativeEventListener {
  	  public void displayBrowserForURL(String urlString);
  	  public void vibrate();
	  public boolean vibrationEnabled();
  	  public void showResetAlert();
  	  public void showGeneralAlert(String title, String text);
  	  public void showWallPostAlert();
  	  public void showWallPostScoreAlert(int score);
  	  public void openDashboard();  	
}
}

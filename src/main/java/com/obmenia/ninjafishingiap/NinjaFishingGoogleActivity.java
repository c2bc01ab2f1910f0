package com.obmenia.ninjafishingiap;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obmenia.iap.util.IabHelper;
import com.obmenia.iap.util.IabResult;
import com.obmenia.iap.util.Inventory;
import com.obmenia.iap.util.Purchase;
import com.obmenia.ninjafishing.NinjaFishingActivity;
import com.obmenia.ninjafishing.NinjaFishingLib;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Google Play build of the game activity: in-app billing through IabHelper, plus local reminder
 * notifications scheduled with AlarmManager.
 */
public class NinjaFishingGoogleActivity extends NinjaFishingActivity {
	private static final String INITIALIZED = "initialized"; // not currently used
	/**
	 * Static, so the system service is looked up once and then shared by every instance of this
	 * activity.
	 */
	private static AlarmManager alarmMgr = null;

	// set once in-app billing setup has succeeded
	boolean bPurchaseSupported;

	// SKUs waiting to be consumed, and owned SKUs not yet reported to the game
	List<String> consumeableIAP;
	/**
	 * Vector is used so that the billing callbacks and the game calls can add to these lists while
	 * it synchronizes each access.
	 */
	List<String> ownedInventory;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;

	int statusHeight = 0;
	Handler shareHandler = null;
	Handler requestHandler = null;

	public NinjaFishingGoogleActivity() {
		STORE_NAME = "Google Play Store";
		FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
		CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
		CHARTBOOST_APP_SIG = "YOUR_CHARTBOOST_APP_SIG";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		consumeableIAP = new Vector<String>();
		ownedInventory = new Vector<String>();
		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d("Ninja Fishing", "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// debug logging off
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("Ninja Fishing", "Starting setup.");
		// Until this callback reports success, bPurchaseSupported stays false, so purchase,
		// consume and queryOwnedInventory do nothing.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("Ninja Fishing", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					bPurchaseSupported = false;
					complain("Problem setting up in-app billing: " + result);
				} else {
					bPurchaseSupported = true;
					Log.d("Ninja Fishing", "Setup successful. Querying inventory.");
					// The owned SKUs found by this query are held in ownedInventory until
					// queryOwnedInventory passes them to the game.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});

		// initialize alarm manager
		if (alarmMgr == null) {
			alarmMgr = (AlarmManager)  getContext().getSystemService(ALARM_SERVICE);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On failure, ownedInventory stays empty, so no past purchase is restored in this session.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("Ninja Fishing", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				showToast("Failed to query inventory: " + result);
				return;
			}

			Log.d("Ninja Fishing", "Query inventory was successful.");

			for (String owned : inventory.getAllOwnedSkus()) {
				Log.d("Ninja Fishing", "Owned: " + owned);
				ownedInventory.add(owned);
			}

			Log.d("Ninja Fishing", "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished       
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Ninja Fishing", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				NinjaFishingLib.failedTransaction();
				showToast("Error purchasing: " + result);
				return;
			} else {
				Log.d("Ninja Fishing", "Purchase successful.");
				// The game is told about the purchase before the transaction completes, so the
				// token is already recorded when completion runs.
				NinjaFishingActivity.getInstance().onPurchaseCompleted(purchase.getToken(), purchase.getSku(), purchase.getPackageName());
				NinjaFishingLib.completeTransaction(purchase.getSku());
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Clears any shown reminder once the player is back in the game; onStop sets a new one.
		notificationManager.cancelAll();
	}

	@Override
	public void onStop() {
		super.onStop();
		createNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// release the billing helper
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		// Sets the 7-day reminder again in case onStop did not run before the activity was
		// destroyed.
		createNotification();
		super.onDestroy();
	}

	@Override
	protected void addToLayout(RelativeLayout layout) {}

	@Override
	public void showGameFeed(boolean visible) {}
	
	@Override
	public int getGameFeedHeight() {
		return 0;
	}
	
	@Override
	public void openDashboard() {}
	
	@Override
	public void submitAchievement(String achvID, double percentComplete) {}

	@Override
	public void showPlatformLogin() {}

	@Override
	public void onGameStart() {
		// nothing
	}

	@Override
	public void request(String msg) {
		// nothing To-do
	}

	@Override
	public void share(String msg) {
		// nothing To-do
	}

	@Override
	protected void purchase(String productID) {
		if (bPurchaseSupported) {
			// The dialog must be created on the UI thread, so it is posted through the handler.
			handler.post(new Runnable() {
				public void run() {
					mProgressDlg =  ProgressDialog.show( NinjaFishingActivity.getContext(), "", "Connecting to purchase server ..." );
				}
			});

			// drop the progress dialog and give the GUI back after 5 seconds
			final Timer purchaseTimer = new Timer();
			// The timer runs only once; cancel() stops its thread after the dialog is closed and
			// the GUI is enabled again.
			purchaseTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mProgressDlg != null) {
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}
					NinjaFishingLib.reenableGUI();
					purchaseTimer.cancel();
				}
			}, 5000);

			// The result comes back through mPurchaseFinishedListener and is matched to this flow
			// by RC_REQUEST.
			mHelper.launchPurchaseFlow(this, productID, RC_REQUEST, mPurchaseFinishedListener);
		}
	}

	@Override
	protected void consume(String productID) {
		if (bPurchaseSupported) {
			Log.d("Ninja Fishing", "Consume " + productID);
			// The value is queued and later compared with owned SKUs in consumeQueryListener, so
			// it only matches if the caller passes a SKU.
			consumeableIAP.add(productID);
			
			NinjaFishingActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Consuming waits for a new inventory query so that the Purchase object handed
					// to consumeAsync is current.
					mHelper.queryInventoryAsync(consumeQueryListener);
				}
			});
		}
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("Ninja Fishing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Log.d("Ninja Fishing", "Consuming success for " + purchase.getSku());
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d("Ninja Fishing", "End consumption flow.");
		}
	};

	/**
	 * Each queued entry is removed before its consume starts, so the same SKU is not consumed
	 * twice by a later query. Entries with no owned match stay queued.
	 */
	IabHelper.QueryInventoryFinishedListener consumeQueryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			for (String sku : inv.getAllOwnedSkus()) {
				if (consumeableIAP.contains(sku)) {
					consumeableIAP.remove(sku);
					mHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedListener);
				}
			}
		}
	};

	@Override
	protected void queryOwnedInventory() {
		if (bPurchaseSupported) {
			Iterator<String> iterator = ownedInventory.iterator();

			while (iterator.hasNext()) {
				String sku = iterator.next();
				Log.d("Ninja Fishing", "Transaction: " + sku);
				// Each owned SKU is passed as a transaction to the game, and the list is then
				// cleared so it is reported only once.
				NinjaFishingLib.completeTransaction(sku);
			}
			
	        ownedInventory.clear();
		}
	}

	// Schedules the reminder notification
	public void createNotification() {
		Log.i("NinjaFishingAlarm", "scheduling alarm");

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 7);

		Intent intent = new Intent(this, NinjaFishingNotificationReceiver.class);
		intent.putExtra("alarm_message", "Yo Ninja! Catch those rare fish & treasures before they're gone!");
		intent.putExtra("alarm_type", "reminder");
		// Request code 0 with FLAG_UPDATE_CURRENT replaces any earlier reminder, so only one 7-day
		// alarm is pending at a time.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// We want the alarm to go off 7 days from now.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	@Override
	public void createBuildingCompleteNotification (int seconds){
		Log.i("NinjaFishingAlarm", "scheduling building notification");

		// Set the alarm for the seconds passed in
		SharedPreferences pref = getSharedPreferences("NFPrefFile", MODE_PRIVATE);		
		
		Calendar cal = Calendar.getInstance();
		long nowMs = cal.getTimeInMillis();
		cal.add(Calendar.SECOND, seconds);

		Intent intent = new Intent(this, NinjaFishingNotificationReceiver.class);
		intent.putExtra("alarm_message", "Your building is ready, return to Ninja Village to collect the gold!");
		intent.putExtra("alarm_type", "building");
		// Request code 1 keeps building alarms apart from the reminder alarm. Cancelling this
		// PendingIntent removes the earlier building alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		//REGISTER THE NOTIFICATION
		boolean registerNotif = true;
		long last = pref.getLong("lastBuildingNotificationTime", 0);
		int scheduledFireDate = pref.getInt("lastBuildingFireDate", 0);
		Calendar calPrev = Calendar.getInstance();
		calPrev.setTimeInMillis(last);
		// calPrev is the time the last building alarm fires: its scheduling time plus its delay in
		// seconds.
		calPrev.add(Calendar.SECOND, scheduledFireDate);
		
		if (last != 0)
		{
			// An alarm still pending that fires before the new time covers this building, so no
			// later one is added.
			if (cal.after(calPrev) && calPrev.getTimeInMillis() > nowMs)
			{
				//an alarm is scheduled already, don't schedule a second one
				registerNotif = false;
			}
			else if (cal.before(calPrev))
			{
				//the new alarm comes before the scheduled one, cancel that one; the new one takes its place
				alarmMgr.cancel(sender);
			}
		}
		
		// The gap is measured against the previous fire time. With no earlier alarm, last is 0 and
		// calPrev is the epoch plus 0 seconds, so the gap is always huge.
		long td = cal.getTimeInMillis() - calPrev.getTimeInMillis();
		// Schedules when the new time is more than 12 hours (43,200,000 ms) after the previous fire
		// time, or before it, replacing the cancelled alarm. A building due 2 hours after the last
		// alarm gets none of its own.
		if(registerNotif && (td > 43200000 || cal.before(calPrev))) //(12 hours)
		{
			//SCHEDULE NEW ALARM
			pref.edit().putLong("lastBuildingNotificationTime", nowMs).commit();	
			// Both values are saved so that the next call can rebuild the pending fire time.
			pref.edit().putInt("lastBuildingFireDate", seconds).commit();
			
			// Schedule the alarm!
			alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}

	void alert(String message) {
		final String dialogMessage = message;
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The builder needs an Activity context; activity is this same instance.
				AlertDialog.Builder bld = new AlertDialog.Builder(activity);
				bld.setMessage(dialogMessage);
				bld.setNeutralButton("OK", null);
				Log.d("Ninja Fishing", "Showing alert dialog: " + dialogMessage);
				bld.create().show();
			}
		});
	}
	
	void complain(String message) {
		Log.e("Ninja Fishing", "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	public Activity activity = this;
	
	void showToast(String toast) {
	    final String displayToast = toast;
	    runOnUiThread(new Runnable() {
	      @Override
	      public void run() {
	        Toast.makeText(activity, displayToast, Toast.LENGTH_SHORT).show();
	      }
	    });
	}
	
	
}

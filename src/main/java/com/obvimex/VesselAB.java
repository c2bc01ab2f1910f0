/*
 * Keeps one process-wide A/B test state: the test read from VesselStorage, the listeners waiting
 * for it, and named timing sessions keyed by start time. loadTest and updateTest set currentTest,
 * mark it loaded and notify listeners; reloadTest and storeConfig touch storage without notifying
 * anyone. The static query methods read currentTest through isTestRunning, so a null test makes
 * every query return its "not available" value. Session ends and checkpoints are handed to
 * short-lived threads that write to the store or report through the ReportSink, and sendReport
 * batches whatever the store has kept. The "vessel.lastab" preference holds the last_update of the
 * saved test, and a test object replaces it only when its last_update is larger.
 */
package com.obvimex;

import sdk.common.DelayedTask;
import sdk.common.PrefsHelper;
import sdk.crash.ReportSink;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obvimex.abtest.VesselStorage;
import com.obvimex.abtest.TestConfig;
import com.obvimex.enums.VesselEnums.TestVariation;
import com.obvimex.errors.VesselError;
import com.obvimex.interfaces.ABListener;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VesselAB 
{
	/**
	 * In seconds, because onResume and the pause task compare it against differences of
	 * currentTimeMillis()/1000.
	 */
	public static final int DELAY = 1;
	public static final int RUNNABLE_DELAY = 1000;
	/**
	 * Name of the app-wide session started by onResume and ended by the delayed check in
	 * PauseTask.
	 */
	public static final String VESSEL_SESSION = "__vse_app_ses__";

	static VesselAB instance = null;
	/**
	 * Epoch seconds of the last resume and pause; both go back to 0 once the app session has been
	 * ended.
	 */
	public static long LAST_STARTED = 0;
	public static long LAST_STOPPED = 0;
	protected VesselStorage store = null;
	/**
	 * Once true, setABListener answers a new listener at once instead of queuing it.
	 */
	protected boolean loaded = false;
	/**
	 * Null means no test is running; isTestRunning and every variation and value query depend on
	 * this.
	 */
	protected TestConfig currentTest = null;
	Context context = null;
	
	protected ReportSink reporter = null;
	// session name -> start time in nanoseconds
	ConcurrentHashMap<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Filled only while loaded is false; notifyListeners calls each entry but never removes it.
	 */
	private HashSet<ABListener> listeners = new HashSet<ABListener>();

	/**
	 * Created lazily with no locking, so callers are expected to reach it from one thread first.
	 */
	public static VesselAB getABInstance(){
		
		if( instance == null ){
			instance = new VesselAB();
		}
		return instance;
	}
	
	/**
	 * Each non-null context replaces the stored one, but the store is built only the first time.
	 */
	public static VesselAB getABInstance(Context context){
		
		if( instance == null ){
			instance = getABInstance();
		}
		
		if( context != null ){
			instance.context = context;
			if( instance.store == null ){
				instance.store = new VesselStorage(context);
			}
		}
		return instance;
	}
	
	protected final void setReporter(ReportSink sink){
		reporter = sink;
	}
	
	/**
	 * Exceptions from reading storage are swallowed, leaving currentTest as it was; listeners are
	 * notified and a report is sent even when the SDK is not ready.
	 */
	protected final void loadTest(){
		
		if( isSdkReady() ){
			try {
				if( store == null && context != null ){
					store = new VesselStorage(context);
				}
				if( store != null ){
					currentTest = store.loadSavedTest();
				}
			} catch (Exception e) {
			}finally{
				loaded = true;
			}
		}
		notifyListeners(currentTest != null);
		sendReport();
	}
	
	/**
	 * A missing last_update reads as -1, which is never larger than the stored value (at least
	 * -1), so such an object never replaces the saved test.
	 */
	protected final void updateTest(JSONObject testObj){
		
		if( isSdkReady() ){
			if( store == null && context != null ){
				store = new VesselStorage(context);
			}
			long lastSavedUpdateTime = PrefsHelper.getLong(
					context, "vessel.lastab", -1L);
			if (testObj != null) {
				// Example: stored 100 and incoming 150 saves the object, makes it current and
				// stores 150; incoming 100 only loads the saved test when none is in memory.
				if( testObj.optLong("last_update", -1L) > lastSavedUpdateTime ){
					
					currentTest = store.saveTest(testObj, true);
					PrefsHelper.putLong(
							context, "vessel.lastab", testObj.optLong("last_update", -1L));
					
				}else if( currentTest == null ){
					try {
						currentTest = store.loadSavedTest();
					} catch (Exception e) {
					}finally{
						loaded = true;
					}
				}
			}else{
				
				// A null test object means the test ended: the saved and the current test are
				// dropped, but only when a timestamp was ever stored.
				if( lastSavedUpdateTime > -1L ){
					store.deleteTest();
					currentTest = null;
					// Writes -1 so that the next test object with any last_update of 0 or more is
					// saved.
					if (context != null) {
						SharedPreferences prefs = context.getSharedPreferences(
								"zubhium-sdk", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("vessel.lastab", -1L);
						editor.commit();
					}
				}
			}
		}
		
		// Set even when the SDK is not ready, so later listeners get an immediate answer instead
		// of waiting.
		loaded = true;
		notifyListeners(currentTest != null);
	}
	
	/**
	 * Saves a newer test object and its timestamp but leaves currentTest and the listeners
	 * untouched; the saved test takes effect on a later loadTest or reloadTest.
	 */
	protected final void storeConfig(JSONObject testObj){
		
		if( isSdkReady() ){
			long lastSavedUpdateTime = PrefsHelper.getLong(
					context, "vessel.lastab", -1L);
			if (testObj != null) {
				if( testObj.optLong("last_update", -1L) > lastSavedUpdateTime ){
					
					if( store == null ){
						store = new VesselStorage(context);
					}
					if( store != null ){
						store.saveTest(testObj, false);
						PrefsHelper.putLong(
								context, "vessel.lastab", testObj.optLong("last_update", -1L));
					}
				}
			}
		}
	}
	
	/**
	 * Callers pass currentTest != null, so hasTest and the log message agree.
	 */
	protected final void notifyListeners(boolean hasTest){
		
		if( currentTest != null ){
			Log.d("VesselSDK", "Delivering variation "+currentTest.getVariation());
		}else{
			Log.d("VesselSDK", "No variation delivered");
		}
		
		if( listeners != null && !listeners.isEmpty() ){
			for (ABListener listener : listeners) {
				if( listener != null ){
					if( hasTest ){						
						listener.testLoaded(currentTest.getTestName(), currentTest.getVariation());
					}else{
						listener.testNotAvailable(TestVariation.NOTAVAILABLE);
					}
				}
			}
		}
	}
	
	/**
	 * Under the instance lock, builds one report from the stored sessions and checkpoints with the
	 * current test's ids; with no test or nothing stored it reports null instead.
	 */
	final void sendReport(){
		
		try {
			
			synchronized (this) {
				
				if( reporter != null ){
					if( isTestRunning() ){
						
						if( store == null ){
							store = new VesselStorage(context);
						}
						
						JSONArray sessionsArray = store.getSessions();
						JSONArray checkPoints = store.getCheckpoints();
						boolean hasSessions = sessionsArray!=null&&sessionsArray.length()>0;
						boolean hasCheckPoints = checkPoints!=null&&checkPoints.length()>0;
						if( hasSessions || hasCheckPoints ){ // only if session or checkpoints to report.
							JSONObject report = new JSONObject();
							report.put("last_update", currentTest.getLastUpdate());
							report.put("test_id", currentTest.getTestId());
							report.put("variation_id", currentTest.getVariationId());
							if( hasSessions ){
								report.put("sessions", sessionsArray);
							}
							if( hasCheckPoints ){
								report.put("checkpoints", checkPoints);
							}
							reporter.report(report);
							// Only the sessions just sent are deleted; stored checkpoints are left
							// in the store here.
							store.deleteSessions(sessionsArray);
							
						}else{
							reporter.report(null);
						}
					}else{
						reporter.report(null);
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("VesselSDK", "");
		} catch (VesselError e) {
		}
	}
	
	/**
	 * Ready means VesselSDK.getInstance() did not throw and this class's singleton exists.
	 */
	static boolean isSdkReady(){		
		boolean sdkReady = false;
		try {
			VesselSDK.getInstance();
			sdkReady = hasInstance();
		} catch (Exception e) {
		}
		return sdkReady;
	}
	
	private static boolean hasInstance(){
		return instance!=null;
	}
	
	public static boolean isTestRunning(){
		return hasInstance() && instance.currentTest!=null;
	}
	
	/**
	 * A listener registered after loading is called once and not kept; before loading it waits for
	 * notifyListeners.
	 */
	public static void setABListener(ABListener newListener){
		
		if( instance == null ){
			instance = getABInstance();
		}
		
		if( hasInstance() && newListener != null ){
			if( instance.loaded ){
				boolean hasTest = instance.currentTest != null;
				if( newListener != null ){
					if( hasTest ){						
						newListener.testLoaded(instance.currentTest.getTestName(), instance.currentTest.getVariation());
					}else{
						newListener.testNotAvailable(TestVariation.NOTAVAILABLE);
					}
				}
			}else{
				instance.listeners.add(newListener);
			}
		}
	}
	
	public static TestVariation whichVariation(){
		if( isTestRunning() ){
			return instance.currentTest.getVariation();
		}
		return TestVariation.NOTAVAILABLE;		
	}
	
	/**
	 * Names match ignoring case; a null or empty name gives NOTAVAILABLE.
	 */
	public static TestVariation whichVariation(String testName){
					
		if( isTestRunning() && !TextUtils.isEmpty(testName) 
				&& testName.equalsIgnoreCase(instance.currentTest.getTestName()) ){
			return instance.currentTest.getVariation();
		}
		return TestVariation.NOTAVAILABLE;	
	}

	/**
	 * An id of 0 or less never matches, since getTestId returns 0 when no test is running or the
	 * id is not a Long.
	 */
	public static TestVariation whichVariation(long testId){
		
		if( isTestRunning() && testId > 0 && testId == getTestId() ){
			return instance.currentTest.getVariation();
		}
		return TestVariation.NOTAVAILABLE;	
	}
	
	public static String whichTest(){
		if( isTestRunning() ){
			return instance.currentTest.getTestName();
		}
		return null;
	}
	
	/**
	 * Unlike whichVariation(String), the name comparison here is case-sensitive.
	 */
	public static boolean isTestVariationRunning(String test, TestVariation variation){
		
		return test != null && variation != null &&VesselAB.isTestRunning() && 
				test.equals(VesselAB.instance.currentTest.getTestName()) && VesselAB.instance.currentTest.getVariation() == variation;
		
	}
	
	public static long getTestId(){
		
		if( isTestRunning() ){
			try {
				// If the test id is not a Long the cast throws, the exception is caught and 0 is
				// returned.
				long id = (Long)instance.currentTest.getTestId();
				return id;
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	/**
	 * Drops in-memory start times without saving any of them.
	 */
	public static void discardAllSession(){
		
		if( hasInstance() && instance.sessions != null ){
			instance.sessions.clear();
		}
	}
	
	/**
	 * At most 20 sessions can be open: with 20 open a 21st is refused, and starting a name already
	 * open keeps its first start time.
	 */
	public static void startSession(final String sessionName){
		
		if( hasInstance() ){
			if( !TextUtils.isEmpty(sessionName) ){
				int totalSessions = instance.sessions != null ? instance.sessions.size() : 0;
				long startTime = System.nanoTime();
				if( instance.sessions != null ){
					if( totalSessions < 20 ){
						if( instance.sessions.containsKey(sessionName) ){
							Log.e("VesselSDK", sessionName+" session already started.");
						}else{
							instance.sessions.put(sessionName, startTime);
						}
					}else{
						Log.e("VesselSDK", "Session threshold exceeded, unable to start this session.");
					}
				}
			}
		}
	}
	
	public static void endSession(String sessionName){
		
		if( hasInstance() && !TextUtils.isEmpty(sessionName) ){
			if( instance.sessions != null && instance.sessions.containsKey(sessionName) ){
				// The end time is taken on the caller's thread so the delay in starting the worker
				// thread is not counted.
				final long endTime = System.nanoTime();
				new Thread(new EndSessionTask(instance, sessionName, endTime)).start();
			}
		}
	}
	
	/**
	 * The in-memory session map is handed to the store as it is and is not cleared here.
	 */
	public static void endAllSessions(){
		
		if( hasInstance() ){
			final long endTime = System.nanoTime();
			new Thread(new EndAllSessionsTask(instance, endTime)).start();
		}
	}	
	
	public static void checkPointVisited(String checkPointName){ 
		
		if( isTestRunning() && !TextUtils.isEmpty(checkPointName) ){
			// The checkpoint is reported at once on its own thread; if that fails it is kept for
			// sendReport.
			Thread reporterThread = new Thread(new CheckpointReporter(instance, checkPointName), "checkpoint_reporter");			
			reporterThread.start();
		}
	}
	
	public static void getVariationByTestName(String testName, ABListener callback){
		
		if( callback != null ){
			if( isTestRunning() && !TextUtils.isEmpty(testName) 
					&& instance.currentTest.getTestName().equalsIgnoreCase(testName))
			{
				// Routed through setABListener, so the callback fires now if loaded, otherwise
				// when loading finishes.
				setABListener(callback);
			}else{
				callback.testNotAvailable(TestVariation.NOTAVAILABLE);
			}
		}
	}

	public static void getVariationByTestId(long testId, ABListener callback){
		
		boolean found = false;
		if( callback != null && isTestRunning() && testId > 0 ){
			try {
				long id = (Long)instance.currentTest.getTestId();
				if( id == testId ){
					setABListener(callback);
					found = true;
				}
			} catch (Exception e) {
			}
		}
		
		// Any mismatch, non-Long id or missing test ends here with NOTAVAILABLE.
		if( !found && callback != null ){
			callback.testNotAvailable(TestVariation.NOTAVAILABLE);
		}
	}
	
	
	public static String getValue(String key, String defaultValue){
		
		if( isTestRunning() ){
			String value = instance.currentTest.getValue(key);
			return TextUtils.isEmpty(value)?defaultValue:value;
		}
		return defaultValue;
	}
	
	/**
	 * Example: a value of "12" returns 12, while "abc" or an empty value returns defaultValue.
	 */
	public static long getValue(String key, long defaultValue){
		
		if( isTestRunning() ){
			String value = instance.currentTest.getValue(key);
			if( !TextUtils.isEmpty(value) ){
				try {
					defaultValue = Long.parseLong(value);
				} catch (NumberFormatException e) {
				}
			}
		}
		return defaultValue;
	}
	
	/**
	 * Reloads only when a positive timestamp is stored; it neither sets loaded nor notifies
	 * listeners.
	 */
	public static void reloadTest() {
		if( VesselAB.hasInstance() ){
			VesselAB instance = VesselAB.instance;
			try {	
				long lastUpdatedTime = PrefsHelper.getLong(instance.context,
						"vessel.lastab", -1L);
				
				if( instance.store == null && instance.context != null ){
					instance.store = new VesselStorage(instance.context);
				}
				if( lastUpdatedTime > 0 && instance.store != null ){
					instance.currentTest = instance.store.loadSavedTest();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void onResume() {
		if( hasInstance() ){
			long currentTime = System.currentTimeMillis() / 1000L;

			if (isTestRunning()) {
				// The session restarts only if more than DELAY seconds passed since the last
				// pause: paused at second 100, a resume at 101 keeps the running session, one at
				// 102 starts it again.
				if (currentTime - LAST_STARTED > 0) {
					LAST_STARTED = currentTime;

					if (currentTime - LAST_STOPPED > DELAY) {
						VesselAB
								.startSession(VESSEL_SESSION);
					}
				}
			}
			try {
				if (VesselSDK.getInstance().shouldSync()) {
					Thread syncThread = new Thread(new SyncTask(instance));

					syncThread.start();

				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void onPause() {
		if( hasInstance() ){
			// Work runs on a new thread so saving and reporting happen off the caller's thread.
			Thread pauseThread = new Thread(new PauseTask(instance));
			pauseThread.start();
		}
	}

	static final class EndSessionTask implements Runnable {
		final VesselAB vesselAB;
		final String sessionName;
		final long endTime;

		EndSessionTask(VesselAB vesselAB, String sessionName, long endTime){
			this.vesselAB = vesselAB;
			this.sessionName = sessionName;
			this.endTime = endTime;
		}

		@Override
		public final void run(){
			if( VesselAB.isSdkReady() && vesselAB.sessions != null && !vesselAB.sessions.isEmpty() 
					&& vesselAB.sessions.containsKey(sessionName) ){
				long startTime = vesselAB.sessions.get(sessionName);
				// The start time here is the nanoTime stored by startSession, matching the
				// nanoTime end time.
				if( startTime > 0 ){
					if( vesselAB.store == null ){
						vesselAB.store = new VesselStorage(vesselAB.context);
					}
					vesselAB.store.saveSession(sessionName, startTime, endTime);
					vesselAB.sessions.remove(sessionName);
				}
			}else{
				Log.e("VesselSDK", "No session with name "+sessionName+" in progress.");
			}
		}
	}

	static final class EndAllSessionsTask implements Runnable {
		final VesselAB vesselAB;
		final long endTime;

		EndAllSessionsTask(VesselAB vesselAB, long endTime){
			this.vesselAB = vesselAB;
			this.endTime = endTime;
		}

		@Override
		public final void run(){
			// Writes every open session with the shared end time; the store receives the live map.
			if( VesselAB.isSdkReady() ){
					if( vesselAB.store == null ){
						vesselAB.store = new VesselStorage(vesselAB.context);
					}
					vesselAB.store.saveSessions(vesselAB.sessions, endTime);
			}else{
				Log.e("VesselSDK", "No sessions in progress.");
			}
		}
	}

	static final class CheckpointReporter implements Runnable {
		final VesselAB vesselAB;
		final String checkPointName;

		CheckpointReporter(VesselAB vesselAB, String checkPointName){
			this.vesselAB = vesselAB;
			this.checkPointName = checkPointName;
		}

		@Override
		public final void run(){
			// If currentTest became null after the check in checkPointVisited, the exception is
			// caught and the checkpoint is saved instead.
			try {
				if( vesselAB.reporter != null ){
				
					JSONArray checkpoints = new JSONArray();
					checkpoints.put(checkPointName);				
					JSONObject report = new JSONObject();
					report.put("last_update", vesselAB.currentTest.getLastUpdate());
					report.put("test_id", vesselAB.currentTest.getTestId());
					report.put("variation_id", vesselAB.currentTest.getVariationId());
					report.put("checkpoints", checkpoints);						
					vesselAB.reporter.report(report);
				}
			} catch (Exception e) {
				// could not report now, keep the checkpoint for a later report
				if( vesselAB.store == null ){
					vesselAB.store = new VesselStorage(vesselAB.context);
				}
				if( vesselAB.store != null ){
					vesselAB.store.saveCheckpoint(checkPointName);
				}
			} catch (VesselError e) {
				// Same fallback as above when the reporter throws its own error type.
				if( vesselAB.store == null ){
					vesselAB.store = new VesselStorage(vesselAB.context);
				}
				if( vesselAB.store != null ){
					vesselAB.store.saveCheckpoint(checkPointName);
				}
			}
		}
	}

	static final class PauseTask implements Runnable {
		final VesselAB vesselAB;

		PauseTask(VesselAB vesselAB){
			this.vesselAB = vesselAB;
		}

		@Override
		public final void run() {
			try {
				long currentTime = System.currentTimeMillis() / 1000L;

				if (VesselAB.isTestRunning()) {
					// Records at most one pause per second.
					if ((currentTime - VesselAB.LAST_STOPPED) > 0) {
					
						VesselAB.LAST_STOPPED = currentTime;
						// end the app session only if the app was not resumed in the meantime
						new DelayedTask(){
							@Override
							public final void execute(){
								// If the app was resumed within DELAY seconds before this check,
								// the session is left open.
								if( ((System.currentTimeMillis() / 1000L) - VesselAB.LAST_STARTED) > VesselAB.DELAY ){
									VesselAB.endSession(VesselAB.VESSEL_SESSION);
									VesselAB.LAST_STARTED = 0;
									VesselAB.LAST_STOPPED = 0;
								}
							}
						}.schedule();									
					}
				}

			} catch (Exception e) {
			}
		
			try {
				// Runs on every pause, even without a test, in which case the reporter receives
				// null.
				vesselAB.sendReport();
			} catch (Exception e) { }
		}
	}

	static final class SyncTask implements Runnable {
		final VesselAB vesselAB;

		SyncTask(VesselAB vesselAB){
			this.vesselAB = vesselAB;
		}

		@Override
		public final void run() {
			try {
			
				// Sync errors are ignored; onResume only starts this task when VesselSDK says a
				// sync is due.
				if (vesselAB.reporter != null) {
					try {
						vesselAB.reporter.sync();
					} catch (VesselError e) {
					}
				}
			
			} catch (Exception e) {
			}
		}
	}
}

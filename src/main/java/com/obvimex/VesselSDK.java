package com.obvimex;

import sdk.common.ApiClient;
import sdk.common.PrefsHelper;
import sdk.common.UuidProvider;
import sdk.crash.CrashHandler;
import sdk.crash.ReportSink;
import sdk.crash.ShellCommand;
import sdk.device.DeviceState;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvimex.enums.VesselEnums;
import com.obvimex.errors.VesselError;
import com.obvimex.interfaces.VesselListener;
import com.obvimex.view.VesselView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path from the static entry points goes through sharedInstance. Network calls run on worker
 * threads or an AsyncTask, and several methods synchronize on the instance, so a request in flight
 * blocks other synchronized callers.
 */
public class VesselSDK {
    public static final String TAG = "VesselSDK";
    public static final String SDK_VERSION = "VesselSDK 1.6";
    /**
     * Set by the first initialize call only; nothing in this class clears it.
     */
    private static VesselSDK sharedInstance;
    /**
     * Stays null until registerDevice assigns it on the background thread. It is set to the empty
     * string when registration fails. getInstance, the feedback dialog and the update receiver
     * treat an empty value as "not ready".
     */
    String secretKey;
    /**
     * Limited to 100 characters by PrefsHelper.truncate. When non-empty, buildRequest adds it as
     * developer_uuid to every request body; setUserId replaces it.
     */
    private String developerUuid;
    /**
     * Set through addMetaData and sent as meta_data in every later request body.
     */
    private String metaData;

    /**
     * A null context only logs, so the returned object never gets a key and getInstance keeps
     * throwing. Otherwise all disk and network work runs on the "initialize_sdk" thread and the
     * constructor returns at once.
     */
    private VesselSDK(Context context, String secretKey, String uuid) {
        if (context == null) {
            Log.e(TAG, "invalid parameters, failed to get VesselSDK instance");
        } else {
            this.context = context;
            // A null uuid is passed through as given; buildRequest leaves developer_uuid out
            // whenever the value is empty.
            developerUuid = PrefsHelper.truncate(uuid, 100);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String versionCode = PrefsHelper.getVersionCode(context);
                    // The flag key is the version code followed by "blocked", so a code of "42"
                    // reads "42blocked". processServerResponse sets it when a reply says blocked.
                    // Nothing in this class clears it, so that app version stops initializing on
                    // every later launch.
                    boolean isBlocked = PrefsHelper.getBoolean(context, versionCode + "blocked", false);
                    if(isBlocked) {
                        Log.e(TAG, "Current version is blocked. Please contact Northwind support at support@northwind.example");
                        return;
                    }

                    Log.d(TAG, "initializing " + SDK_VERSION);
                    // The checks run in order and only the first failure is logged. An empty key
                    // is reported even if the INTERNET permission is also missing.
                    String errorMessage = null;
                    if (TextUtils.isEmpty(secretKey)) {
                        errorMessage = "invalid secret_key,failed to initialize " + TAG + ".";
                    } else if (!PrefsHelper.hasPermission(context, "android.permission.INTERNET")) {
                        errorMessage = "please add android.permission.INTERNET in manifest file, failed to initialize " + TAG + ".";
                    } else if (TextUtils.isEmpty(versionCode)) {
                        errorMessage = "invalid versionCode, failed to initialize " + TAG + ".";
                    }
                    if (errorMessage != null) {
                        Log.e(TAG, errorMessage);
                    } else {
                        // Makes sure a device uuid is stored before buildAppInfo reads it for the
                        // registration request.
                        String deviceUuid = getOrCreateUuid();
                        // Crash capture needs both the local switch from enableCrashReporting and
                        // the server's stored feature flag, which defaults to true before any
                        // reply has been seen. The local switch is read on this thread, so calling
                        // enableCrashReporting(false) only counts if it happens before this point
                        // is reached.
                        boolean isRemoteCrashReportingEnabled = PrefsHelper.getBoolean(context, "vessel.crash_reporting", true);
                        if (crashReportingEnabled && isRemoteCrashReportingEnabled) {
                            crashReporter = CrashHandler.getInstance();
                            crashReporter.install(context, crashCallbacks);
                        } else {
                            if(!isRemoteCrashReportingEnabled) {
                                Log.d(TAG, "enabling crash reporting");
                                Log.e(TAG, "crashreport:This feature is not available in your plan, please upgrade the plan or contact Harbor support.");
                            } else {
                                Log.d(TAG, "disabling crash reporting");
                            }
                        }
                        // The A/B instance shares crashCallbacks. Its reports and sync requests
                        // therefore come back through submitPendingReports and syncUpdate.
                        abInstance = VesselAB.getABInstance(context);
                        abInstance.setReporter(crashCallbacks);
                        if(PrefsHelper.isDebuggable(context)) {
                            Log.d(TAG, "To add as test device,visit https://ab.harbor.example/testdevice/activate/"+deviceUuid);
                        }
                        // Decides whether a network call is needed. With the same stored version
                        // code and the same key, the stored registration is reused without
                        // contacting the server. With the same version but a different key, it
                        // re-registers as a new install. With no stored version, or a different
                        // one (stored "41", now "42"), it registers with new_install true.
                        String lastInitializedVersionCode = PrefsHelper.getString(context, "version_code");
                        if (!TextUtils.isEmpty(lastInitializedVersionCode) && lastInitializedVersionCode.equalsIgnoreCase(versionCode)) {
                            String lastInitializedKey = PrefsHelper.getString(context, "secret_key");
                            // Comparison ignores case, so keys differing only in letter case count
                            // as the same and skip registration.
                            if (!lastInitializedKey.equalsIgnoreCase(secretKey)) {
                                if (context != null) {
                                    // Drops the stored key before re-registering. registerDevice
                                    // writes it back only after a successful reply, so a failure
                                    // leaves no stored key.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("zubhium-sdk", Context.MODE_PRIVATE).edit();
                                    editor.remove("secret_key");
                                    editor.commit();
                                }
                                registerDevice(true, true, versionCode, secretKey);
                            } else {
                                registerDevice(false, false, versionCode, lastInitializedKey);
                            }
                        } else {
                            registerDevice(true, true, versionCode, secretKey);
                        }
                    }
                }
            }, "initialize_sdk").start();
        }
    }

    /**
     * The update prompt currently on screen, if any. registerUpdateReceiver replaces it and
     * unRegisterUpdateReceiver dismisses it.
     */
    AlertDialog updateDialog = null;
    /**
     * Overwritten with the category picked each time Send is pressed in the feedback dialog.
     */
    VesselEnums.FeedbackType feedbackType = VesselEnums.FeedbackType.FEEDBACK;
    /**
     * Read in the crash worker's finally block. DEFAULT hands the crash to the previous handler;
     * any other mode, including this SILENT default, kills the process and exits with status 10.
     */
    VesselEnums.CrashReportingMode crashReportingMode = VesselEnums.CrashReportingMode.SILENT;
    CrashHandler crashReporter;
    boolean crashReportingEnabled = true;
    Context context;
    VesselAB abInstance = null;
    /**
     * Guards syncUpdate against starting a second update request while one is running; it is reset
     * in that method's finally block.
     */
    boolean syncInProgress = false;
    /**
     * 10 * 60 = 600 seconds between kill-switch update checks in registerUpdateReceiver.
     */
    static long updateIntervalSeconds = 10 * 60;
    /**
     * 30 * 60 = 1800 seconds. It is the fallback sync timeout when the server has sent no
     * "syncTimeOut" value, and the default stored when a config object omits it.
     */
    protected static long syncTimeoutSeconds = 30 * 60;
    /**
     * Bridge handed both to the crash handler and to the A/B instance, so crashes, A/B reports and
     * sync requests all end up in this instance.
     */
    ReportSink crashCallbacks = new ReportSink() {
        @Override
        public final void onUncaughtException(Thread.UncaughtExceptionHandler defaultUEH, Thread t, Throwable e) {
            handleUncaughtException(defaultUEH, t, e);
        }

        @Override
        public final synchronized JSONObject report(JSONObject data) throws Exception, VesselError {
            return submitPendingReports(data);
        }

        @Override
        public final void sync() throws Exception, VesselError {
            // Only asks the server when the stored sync time has expired, so frequent calls from
            // the A/B side cost no network traffic.
            if(shouldSync()) {
                syncUpdate();
            }
        }
    };

    /**
     * The first call wins. Later calls return the existing instance and ignore their key, so a
     * different key needs a new process.
     */
    public static VesselSDK initialize(Context context, String secretKey) {
        if (sharedInstance == null) {
            sharedInstance = new VesselSDK(context, secretKey, null);
        }
        return sharedInstance;
    }

    /**
     * Same as the two-argument form, but also sets the developer uuid. The uuid is ignored if an
     * instance already exists; setUserId changes it afterwards.
     */
    public static VesselSDK initialize(Context context, String secretKey, String uuid) {
        if (sharedInstance == null) {
            sharedInstance = new VesselSDK(context, secretKey, uuid);
        }
        return sharedInstance;
    }

    /**
     * Throws until background registration has stored a non-empty key. It throws again after a
     * failed registration, because that path resets the key to "".
     */
    public static VesselSDK getInstance() throws NullPointerException {
        if (sharedInstance == null || TextUtils.isEmpty(sharedInstance.secretKey)) {
            throw new NullPointerException();
        }
        return sharedInstance;
    }

    public void enableCrashReporting(boolean crashReportingEnabled) {
        this.crashReportingEnabled = crashReportingEnabled;
    }

    /**
     * Returns the stored uuid, or asks UuidProvider for one and stores it only if non-empty. An
     * empty result is therefore requested again on the next call rather than cached.
     */
    private String getOrCreateUuid() {
        String storedUuid = PrefsHelper.getString(context, "uuid");
        if (TextUtils.isEmpty(storedUuid)) {
            UuidProvider provider = new UuidProvider(context);
            storedUuid = provider.getUuid();
            if (!TextUtils.isEmpty(storedUuid)) {
                PrefsHelper.putString(context, "uuid", storedUuid);
            }
        }
        return storedUuid;
    }

    /**
     * Base body for every request: request_type plus optional meta_data and developer_uuid. Each
     * caller adds its payload under its own key, for example "init", "crash", "feedback" or
     * "batch".
     */
    private synchronized JSONObject buildRequest(String operation) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("request_type", operation);

        if (!TextUtils.isEmpty(metaData)) {
            object.put("meta_data", metaData);
        }
        if (!TextUtils.isEmpty(developerUuid)) {
            object.put("developer_uuid", developerUuid);
        }
        return object;
    }

    /**
     * Identity object sent as the first JSON argument of every ApiClient.request call. It reads
     * the secretKey field, which is still null during first registration; that is why
     * registerDevice overwrites secret_key afterwards.
     */
    final synchronized JSONObject buildAppInfo() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("platform", "android");
        object.put("secret_key", secretKey);
        object.put("zubhium_sdk", "1.6");
        // A null context gives an empty app identifier; PrefsHelper receives the null context for
        // the other fields.
        object.put("app_identifier", (context == null) ? "" : context.getPackageName());
        object.put("app_version_code", PrefsHelper.getVersionCode(context));
        object.put("app_version", PrefsHelper.getVersionName(context));
        object.put("uuid", getOrCreateUuid());
        return object;
    }

    /**
     * shouldRegister picks a network registration or a reuse of stored state; isNewInstall is sent
     * as new_install. The secretKey parameter is the key to register, which can differ from the
     * field until this method assigns it.
     */
    private synchronized void registerDevice(boolean shouldRegister, boolean isNewInstall, String currentVersionCode, String secretKey) {
        if (context != null) {
            if (shouldRegister) {
                try {
                    JSONObject body = buildRequest("init");
                    JSONObject deviceInfo = DeviceState.collect(context);
                    JSONObject jsonInstall = new JSONObject();
                    jsonInstall.put("device_state", deviceInfo);
                    jsonInstall.put("new_install", isNewInstall);
                    body.put("init", jsonInstall);
                    JSONObject request = buildAppInfo();
                    // Overwrites the field value that buildAppInfo wrote, which may still be null
                    // or an old key, with the key being registered.
                    request.put("secret_key", secretKey);
                    JSONObject response = ApiClient.request("register", request.toString(), body.toString(), PrefsHelper.isDebuggable(context));
                    // The field is assigned only once the request returned without throwing; the
                    // catch blocks below set it to "".
                    this.secretKey = secretKey;
                    // Stored as System.nanoTime, which counts from boot. shouldSync only ever
                    // compares it with another nanoTime reading.
                    PrefsHelper.putLong(context, "vessel.lastsync", System.nanoTime());
                    // The A/B test data is applied from the raw reply before
                    // processServerResponse, which only stores flags here; its nested result is
                    // not used.
                    if (abInstance != null && response != null) {
                        abInstance.updateTest(response.optJSONObject("test"));
                    }
                    processServerResponse(context, response);
                    // Key and version code are saved only after success, so the next launch with
                    // the same pair skips the network call.
                    PrefsHelper.putString(context, "secret_key", this.secretKey);
                    PrefsHelper.putString(context, "version_code", currentVersionCode);
                    Log.d(TAG, "initialized " + SDK_VERSION + " successfully");

                    // Uploads crashes left in the trace file by earlier runs; the file is deleted
                    // only when that upload succeeds.
                    JSONArray crashes = loadCrashReports(context);
                    submitCrashReports(crashes);

                } catch (VesselError ex) {
                    // disableAbTesting marks the A/B instance as loaded and notifies its listeners
                    // with false. The key is then emptied so the public entry points see the SDK
                    // as not ready.
                    disableAbTesting();
                    this.secretKey = "";
                    Log.e(TAG, "failed to initialize " + SDK_VERSION + " " + ex.getMessage());
                } catch (Exception ex) {
                    disableAbTesting();
                    this.secretKey = "";
                    Log.e(TAG, "failed to initialize " + SDK_VERSION + " " + ex.getMessage());
                }
            } else {
                // Reuse path with no network call: the stored key becomes active and the A/B
                // instance loads its stored test.
                this.secretKey = secretKey;
                Log.d(TAG, "initialized " + SDK_VERSION + " successfully");
                if (abInstance != null) {
                    abInstance.loadTest();
                }
            }
        }
    }

    /**
     * Stores the "test" object from the reply and restarts the sync clock. A null reply or missing
     * A/B instance changes nothing, so shouldSync stays true and the next call tries again.
     */
    private synchronized void applyTestConfig(JSONObject response) {
        if (abInstance != null && response != null) {
            abInstance.storeConfig(response.optJSONObject("test"));
            PrefsHelper.putLong(context, "vessel.lastsync", System.nanoTime());
        }
    }

    /**
     * Returns true when no sync has been stored, or when the elapsed time is outside the timeout.
     * Example: lastsync at 5,000 s of uptime and now at 6,900 s gives 1900 s, which exceeds the
     * default 1800, so the result is true. TimeUnit conversion truncates, so 1800.9 s becomes 1800
     * and does not yet count.
     */
    protected final boolean shouldSync() {
        long lastSync = PrefsHelper.getLong(context, "vessel.lastsync", 0L);
        if (lastSync == 0) {
            return true;
        }
        long durationInNS = System.nanoTime() - lastSync;
        long durationInSeconds = TimeUnit.SECONDS.convert(durationInNS, TimeUnit.NANOSECONDS);
        // Server-provided timeout from processServerResponse, falling back to syncTimeoutSeconds.
        long ttl = PrefsHelper.getLong(context, "vessel.syncTimeOut", syncTimeoutSeconds);
        // A negative duration means the clock restarted with a reboot since the last sync.
        return (durationInSeconds > ttl || durationInSeconds < 0);
    }

    /**
     * Asks the server for updated A/B configuration, sending the current test's last_update,
     * test_id and variation_id when a test is active. The reply goes to applyTestConfig, which
     * also restarts the sync clock. JSON and VesselError failures are swallowed, so callers see no
     * error and the next shouldSync check still returns true.
     */
    private void syncUpdate() {
        // The flag is read before the lock is taken; a second caller that passes this check waits
        // on the lock, then runs its own request.
        if(!syncInProgress) {
            synchronized (VesselSDK.this) {
                syncInProgress = true;
                try {
                    JSONObject data = buildRequest("update");
                    JSONObject appInfo = buildAppInfo();
                    if (abInstance != null && abInstance.currentTest != null) {
                        data.put("last_update", abInstance.currentTest.getLastUpdate());
                        data.put("test_id", abInstance.currentTest.getTestId());
                        data.put("variation_id", abInstance.currentTest.getVariationId());
                    }
                    JSONObject appConfig = ApiClient.request("update", appInfo.toString(), data.toString(), PrefsHelper.isDebuggable(context));
                    applyTestConfig(appConfig);

                } catch (JSONException e) {
                } catch (VesselError e) {
                } finally {
                    // Reset in finally so a failed request does not block later syncs.
                    syncInProgress = false;
                }
            }
        }
    }

    /**
     * Called when registration fails so anything waiting for the A/B test to load gets a result.
     */
    private void disableAbTesting() {
        if (abInstance != null) {
            abInstance.loaded = true;
            abInstance.notifyListeners(false);
        }
    }

    /**
     * Chooses one of four paths. With both stored crashes and A/B data, it sends a single "batch"
     * request and clears the trace file. With crashes only, it uploads them and may then sync.
     * With A/B data only, it sends a "report" request and returns its reply. With neither, it may
     * sync. shouldSync is evaluated first, before any request moves the sync clock. The crash-only
     * and empty paths return null; any failure also returns null.
     */
    private synchronized JSONObject submitPendingReports(JSONObject abData) {
        JSONObject response = null;
        try {
            boolean shouldSync = shouldSync();
            JSONArray crashData = loadCrashReports(context);
            boolean hasCrashData = (crashData != null && crashData.length() > 0);
            boolean hasAbData = (abData != null);

            if (hasCrashData && hasAbData) {
                JSONObject data = buildRequest("batch");
                JSONObject batch = new JSONObject();
                batch.put("crash", crashData);
                batch.put("ab", abData);
                data.put("batch", batch);
                // sendRequest already returns the nested "response" object of the reply, so
                // applyTestConfig here reads "test" from that nested object.
                response = sendRequest("batch", data);
                applyTestConfig(response);
                // Reached only if the batch request did not throw; a failure keeps the crashes on
                // disk for the next attempt.
                clearCrashFile();
                return response;
            } else if (hasCrashData) {
                submitCrashReports(crashData);
            } else if (hasAbData) {
                JSONObject data = buildRequest("ab");
                data.put("ab", abData);
                response = sendRequest("report", data);
                return response;
            }
            // Runs after crash-only uploads or when nothing was pending, using the expiry computed
            // before any request.
            if(shouldSync){
                syncUpdate();
            }
        } catch (Exception e) {
            response = null;
            Log.e(TAG, "Error occured, please check network connection");
        } catch (VesselError e) {
            response = null;
            Log.e(TAG, e.getMessage());
        }
        return response;
    }

    /**
     * Locks the class, not an instance. It reads the stored reports, appends the new one and
     * rewrites the whole trace file, one JSON text per line. When more than three entries result,
     * index 0, the oldest, is skipped. Example: three stored plus one new gives count 4 and start
     * 1, so the three newest are written. Used when a crash cannot be sent right away.
     */
    static synchronized void saveCrashReport(Context context, JSONObject exceptionInfo) {
        if (context != null && exceptionInfo != null) {
            try {
                String finalStacktraceAsString = exceptionInfo.toString();

                JSONArray crashData = loadCrashReports(context);
                Log.d(TAG, "crashreport:analysing crash");
                if(crashData != null) {
                    crashData.put(finalStacktraceAsString);

                    // MODE_PRIVATE replaces the file's contents in the app's private storage, so
                    // everything in crashData is written again.
                    FileOutputStream trace = context.openFileOutput("zubhium.trace", Context.MODE_PRIVATE);
                    int count = crashData.length();
                    // with more than three stored reports the oldest one is left out
                    int startCount = (count > 3) ? 1 : 0;

                    StringBuilder sb = new StringBuilder();
                    String lineSeparator = System.getProperty("line.separator");
                    if (count == 1) {
                        sb.append(crashData.getString(0) + lineSeparator);
                    } else {
                        for (int i = startCount; i < count; i++) {
                            sb.append(crashData.getString(i) + lineSeparator);
                        }
                    }
                    // Encoded with the platform default charset; loadCrashReports reads it back
                    // with the same default.
                    trace.write(sb.toString().getBytes());
                    trace.close();
                    Log.d(TAG, "crashreport:sucessfully saved crash.");
                }

            } catch (Exception e) {
                Log.d(TAG, "crashreport:failed to save crash");
            }
        } else {
            Log.d(TAG, "crashreport:failed to analyse crash");
        }
    }

    /**
     * Never returns null: a missing file or a read error gives an empty array. Each non-empty line
     * is parsed as one JSON object. A parse error stops reading, keeping the entries before it.
     * When the server has turned crash reporting off, the file is deleted and nothing is read.
     */
    private static JSONArray loadCrashReports(Context context) {
        JSONArray crashData= new JSONArray();
        if (context != null) {
            boolean isRemoteCrashReportingEnabled = PrefsHelper.getBoolean(context, "vessel.crash_reporting", true);

            if(isRemoteCrashReportingEnabled) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("zubhium.trace")))) {
                    String lineSeparator = System.getProperty("line.separator");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        if(!TextUtils.isEmpty(line) && !line.equalsIgnoreCase(lineSeparator)) {
                            JSONObject exceptionInfo = new JSONObject(line);
                            crashData.put(exceptionInfo);
                        }
                    }
                } catch(Exception e) {
                    // ignore
                }
            } else {
                context.deleteFile("zubhium.trace");
                Log.e(TAG, "");
            }
        }
        return crashData;
    }

    /**
     * Sends every stored report in one "exception" request, stores the reply's flags, and only
     * then deletes the trace file. Any failure is logged and leaves the file for the next
     * registration or report. Null or empty input does nothing.
     */
    private void submitCrashReports(JSONArray arr) {
        try {
            if (arr != null && arr.length() > 0) {

                Log.d(TAG, "crashreport:checking pending crash reports");

                JSONObject request = buildAppInfo();
                JSONObject exceptionRequest = buildRequest("crash");
                exceptionRequest.put("crash", arr);

                JSONObject exceptionResponse = ApiClient.request("exception", request.toString(), exceptionRequest.toString(), PrefsHelper.isDebuggable(this.context));
                processServerResponse(context, exceptionResponse);

                clearCrashFile();
                Log.d(TAG, "crashreport:pending crash reports submitted successfully");
            }
        }  catch (VesselError e) {
            Log.e(TAG, "crashreport:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "crashreport:Error occured, please check network connection");
        }
    }

    /**
     * Removes the trace file; deleteFile on a missing file just returns false.
     */
    private void clearCrashFile() {
        if(this.context != null) {
            this.context.deleteFile("zubhium.trace");
        }
    }

    /**
     * Called through crashCallbacks by the crash handler. The lock is held only while the
     * "crash_reporter" thread is started. The worker sends the report at once if a key is set, and
     * otherwise writes it to the trace file for the next launch; a failed send is also saved. Its
     * finally block always ends the crash: DEFAULT mode passes it to the previous handler, and any
     * other mode kills the process with exit status 10.
     */
    final void handleUncaughtException(final Thread.UncaughtExceptionHandler defaultUEH, final Thread t, final Throwable exception) {
        synchronized (this) {
            new Thread(new Runnable() {
                public void run() {
                    JSONArray arr = new JSONArray();
                    JSONObject exceptionInfo = null;
                    try {
                        boolean isRemoteCrashReportingEnabled = PrefsHelper.getBoolean(context, "vessel.crash_reporting", true);

                        if(isRemoteCrashReportingEnabled) {
                            Log.d(TAG, "crashreport:found new problem.");
                            exceptionInfo = buildExceptionInfo(exception, t);
                            arr.put(exceptionInfo);

                            // An empty key means setup has not finished or registration failed, so
                            // the report is saved to disk instead of being sent.
                            if (!TextUtils.isEmpty(secretKey)) {

                                JSONObject exceptionRequest = buildRequest("crash");
                                exceptionRequest.put("crash", arr);

                                JSONObject exceptionResponse = ApiClient.request("exception", buildAppInfo().toString(), exceptionRequest.toString(), PrefsHelper.isDebuggable(context));
                                processServerResponse(context, exceptionResponse);

                                Log.d(TAG, "crashreport:crash report submitted successfully.");
                            } else {
                                saveCrashReport(context, exceptionInfo);
                            }
                        } else {
                            Log.e(TAG, "This feature is not available in your plan, please upgrade the plan or contact Harbor support.");
                        }
                    } catch (VesselError e) {
                        // exceptionInfo is still null if building it failed; saveCrashReport then
                        // only logs that the crash could not be analysed.
                        saveCrashReport(context, exceptionInfo);
                        Log.e(TAG, "crashreport:" + e.getMessage());
                    } catch (Exception e) {
                        saveCrashReport(context, exceptionInfo);
                        Log.e(TAG, "crashreport:" + e.getMessage());
                    } finally {
                        if (crashReportingMode == VesselEnums.CrashReportingMode.DEFAULT) {
                            defaultUEH.uncaughtException(t, exception);
                        } else {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    }
                }
            }, "crash_reporter").start();
        }
    }

    /**
     * Builds one report object with exception.thread_info (only when a thread is given),
     * exception.full_exception, memdump, logcat (only when the server's logcat flag is on) and
     * device_state. memdump stays "" without the DUMP permission.
     */
    private JSONObject buildExceptionInfo(Throwable exception, Thread t) throws Exception {
        synchronized (this) {
            JSONObject finalException = new JSONObject();
            JSONObject rootException = new JSONObject();
            if (t != null) {
                JSONObject thread = new JSONObject();
                thread.put("id", t.getId());
                thread.put("name", t.getName());
                thread.put("priority", t.getPriority());
                ThreadGroup group = t.getThreadGroup();
                if (group != null) {
                    thread.put("groupName", group.getName());
                }
                rootException.put("thread_info", thread);
            }
            if (exception != null) {
                String stackTrace = Log.getStackTraceString(exception);
                rootException.put("full_exception", stackTrace);
                // Also prints the trace to standard error, in addition to storing it in the
                // report.
                exception.printStackTrace();
            }
            finalException.put("exception", rootException);

            String memoryInfo = "";
            if (PrefsHelper.hasPermission(context, "android.permission.DUMP")) {
                ArrayList<String> argList = new ArrayList<String>();
                argList.add("dumpsys");
                argList.add("meminfo");
                argList.add(Integer.toString(android.os.Process.myPid()));
                memoryInfo = ShellCommand.run(argList.toArray(new String[argList.size()]), false);
            }
            finalException.put("memdump", memoryInfo);

            if (PrefsHelper.getBoolean(context, "vessel.logcat", true)) {
                int sdkInt = Build.VERSION.SDK_INT;
                String logcat;
                // Logcat is collected when READ_LOGS is granted or the API level is 16 or higher;
                // otherwise an empty string is stored. Below API 8 the whole log is dumped;
                // otherwise only the last 200 lines are read, so API 21 without READ_LOGS runs
                // "logcat -t 200 -v time".
                if (PrefsHelper.hasPermission(context, "android.permission.READ_LOGS") || sdkInt >= 16) {
                    logcat = sdkInt < 8 ? ShellCommand.run(new String[]{"logcat", "-v", "time", "-d"}, true)
                            : ShellCommand.run(new String[]{"logcat", "-t", "200", "-v", "time"}, false);
                } else {
                    logcat = "";
                }
                finalException.put("logcat", logcat);
            }
            JSONObject deviceState = DeviceState.collectForCrash(context);
            finalException.put("device_state", deviceState);
            return finalException;
        }
    }

    /**
     * Opens the dialog only when the SDK has a non-empty key and both arguments are non-null;
     * otherwise it only logs. The listener receives validation and send results.
     */
    public static void openFeedbackDialog(Activity activity, VesselListener listener) {
        if (sharedInstance != null && !TextUtils.isEmpty(sharedInstance.secretKey) && activity != null && listener != null) {
            sharedInstance.showFeedbackDialog(activity, listener);
        } else {
            Log.d(TAG, "feedback:failed to open feedback dialog , sdk not configured properly");
        }
    }

    /**
     * Same as the listener form but with no callbacks; the user sees only toasts.
     */
    public static void openFeedbackDialog(Activity activity) {
        if (sharedInstance != null && activity != null && !TextUtils.isEmpty(sharedInstance.secretKey)) {
            sharedInstance.showFeedbackDialog(activity, null);
        } else {
            Log.d(TAG, "feedback:failed to open feedback dialog , sdk not configured properly");
        }
    }

    /**
     * Builds the feedback dialog from a VesselView, finding its fields by view tag; any missing
     * field makes Send do nothing. Send validates the email and text, maps the category spinner to
     * a FeedbackType, closes the dialog and hands off to sendFeedback. Only the empty-text case
     * reaches the listener as an error; an invalid email only marks the field.
     */
    private void showFeedbackDialog(final Activity activity, final VesselListener listener) {
        final VesselView view = new VesselView(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        final EditText feedbackEditText = (EditText) view.findViewWithTag("zubhium_feedback");
        final EditText emailEditText = (EditText) view.findViewWithTag("zubhium_email");
        final Spinner feedbackTypeSpinner = (Spinner) view.findViewWithTag("zubhium_feedback_category");
        final CheckBox deviceInfoCheckBox = (CheckBox) view.findViewWithTag("zubhium_addinfo_checkbox");

        Button sendBtn = (Button) view.findViewWithTag("zubhium_send");
        if (sendBtn != null) {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackEditText != null && emailEditText != null && deviceInfoCheckBox != null && feedbackTypeSpinner != null) {
                        String feedback = feedbackEditText.getText().toString();
                        String feedbackEmail = emailEditText.getText().toString();

                        boolean valid = false;
                        if (!TextUtils.isEmpty(feedbackEmail)) {
                            // Requires a local part of letters, digits, underscores or hyphens in
                            // dot-separated pieces, then "@", then host labels, ending with a dot
                            // and at least two letters. A host with no dot, or ending in a single
                            // letter, fails.
                            Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                            Matcher m = emailPattern.matcher(feedbackEmail);
                            valid = m.matches();
                        }
                        if (!valid) {
                            emailEditText.setError("Please enter valid email.");
                        }
                        // The spinner position is matched to a FeedbackType by ordinal, so
                        // position 0 is the first constant. A position with no matching constant
                        // falls back to OTHER.
                        int selectedPosition = feedbackTypeSpinner.getSelectedItemPosition();
                        VesselEnums.FeedbackType selectedType = VesselEnums.FeedbackType.OTHER;
                        for (VesselEnums.FeedbackType type : VesselEnums.FeedbackType.values()) {
                            if (type.ordinal() == selectedPosition) {
                                selectedType = type;
                                break;
                            }
                        }
                        VesselSDK.this.feedbackType = selectedType;
                        // Empty text is reported to the listener even when the email is also
                        // invalid; nothing is sent in either case.
                        if (TextUtils.isEmpty(feedback)) {
                            feedbackEditText.setError("Please enter valid feedback.");
                            VesselError error = new VesselError("Please enter valid feedback.");
                            if (listener != null) {
                                listener.onVesselError(error);
                            }
                        } else if (valid) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d(TAG, "feedback:submitting feedback");
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, "Please wait, submitting feedback.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            sendFeedback(activity, listener, feedbackEmail, feedback, VesselSDK.this.feedbackType, deviceInfoCheckBox.isChecked());
                        }
                    }
                }
            });
        }
        Button cancelBtn = (Button) view.findViewWithTag("zubhium_cancel");
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the smaller screen dimension so the dialog fits the narrow side. If the metrics
        // report zero or less, the width falls back to match-parent.
        int width = (Math.min(dm.widthPixels, dm.heightPixels) <= 0) ? VesselView.getMatchParent() : Math.min(dm.widthPixels, dm.heightPixels);

        // requestWindowFeature must run before setContentView, or the platform rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(width, VesselView.getMatchParent());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Programmatic feedback with no activity, so no toasts are shown; only the listener is told
     * the result.
     */
    public void submitFeedback(VesselListener listener, String email, String feedback, VesselEnums.FeedbackType type, boolean appendDeviceInfo) {
        sendFeedback(null, listener, email, feedback, type, appendDeviceInfo);
    }

    /**
     * Same as the listener form but fully silent apart from logging.
     */
    public void submitFeedback(String email, String feedback, VesselEnums.FeedbackType type, boolean appendDeviceInfo) {
        sendFeedback(null, null, email, feedback, type, appendDeviceInfo);
    }

    /**
     * Sends feedback on an AsyncTask. The background step builds the app info and a "feedback"
     * body (text, optional email, tag, optional device state) and sends it. onPostExecute reports
     * success or the error to the listener and, when an activity is given, by toast. With a null
     * context nothing is sent and the listener is never called.
     */
    private void sendFeedback(Activity activity, VesselListener listener, String email, String feedback, VesselEnums.FeedbackType type, boolean appendDeviceInfo) {
        if (context != null) {
            new AsyncTask<Void, Void, Boolean>() {
                // The background step's error, told to the listener once, on the UI thread, by onPostExecute.
                private VesselError backgroundError;

                @Override
                protected Boolean doInBackground(Void... voids) {
                    Boolean result = true;
                    try {
                        // Empty text fails without a network call; onPostExecute then reports
                        // "Please enter valid feedback" instead of a network error.
                        if (TextUtils.isEmpty(feedback)) {
                            result = false;
                        } else {
                            JSONObject feedbackRequest = buildAppInfo();
                            JSONObject data = buildRequest("feedback");
                            JSONObject feedbackData = new JSONObject();
                            feedbackData.put("text", feedback);

                            if (!TextUtils.isEmpty(email)) {
                                feedbackData.put("email", email);
                            }
                            feedbackData.put("tag", type.toString());
                            if (appendDeviceInfo) {
                                // Device state comes from the activity when one is given,
                                // otherwise from the SDK's stored context.
                                JSONObject info = DeviceState.collect(activity != null ? activity : context);
                                feedbackData.put("device_state", info);
                            }
                            data.put("feedback", feedbackData);
                            JSONObject feedbackResponse = ApiClient.request("feedback", feedbackRequest.toString(), data.toString(), PrefsHelper.isDebuggable(context));
                            JSONObject response = processServerResponse(context, feedbackResponse);
                            // Shows any "message" string from the reply's nested response object
                            // as an extra toast.
                            if (response != null && activity != null && !TextUtils.isEmpty(response.optString("message"))) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        result = false;
                        backgroundError = new VesselError("feedback-JSONException");
                    } catch (VesselError e) {
                        result = false;
                        backgroundError = e;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        String successMsg = "Feedback submitted successfully";
                        Log.d(TAG, successMsg);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, successMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (listener != null) {
                            listener.onVesselActionCompleted();
                        }
                    } else {
                        VesselError error = null;
                        if (TextUtils.isEmpty(feedback)) {
                            String failedMsg = "Please enter valid feedback";
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            error = new VesselError(failedMsg);
                            if (listener != null) {
                                listener.onVesselError(error);
                            }
                        } else {
                            String networkErrorMsg = "Error occured, please check network connection";
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, networkErrorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Prefers the concrete error from the background step; with none
                            // stored, the listener gets a generic network error.
                            error = backgroundError != null ? backgroundError : new VesselError(networkErrorMsg);
                            if (listener != null) {
                                listener.onVesselError(error);
                            }
                        }
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute();
        } else {
            Log.d(TAG, "feedback:SDK not configured properly");
        }
    }

    /**
     * Persists what a reply carries: the per-version block flag, the five feature flags and the
     * sync timeout. It returns the nested "response" object, or null. When a features object is
     * present, every flag it omits is stored as true; for example {"logcat":false} turns logcat
     * off and turns the other four on. A null reply writes nothing, and any exception is swallowed
     * and gives null.
     */
    final synchronized JSONObject processServerResponse(Context context, JSONObject response) {
        if (response != null) {
            try {
                boolean isBlocked = response.optBoolean("blocked", false);
                if(isBlocked) {
                    String versionCode = PrefsHelper.getVersionCode(context);
                    PrefsHelper.putBoolean(context, versionCode + "blocked", true);
                }
                JSONObject features = response.optJSONObject("features");
                if (features != null) {
                    PrefsHelper.putBoolean(context, "vessel.feedback", features.optBoolean("feedback", true));
                    PrefsHelper.putBoolean(context, "vessel.kill_switch", features.optBoolean("kill_switch", true));
                    PrefsHelper.putBoolean(context, "vessel.crash_reporting", features.optBoolean("crash_reporting", true));
                    PrefsHelper.putBoolean(context, "vessel.handled_exception", features.optBoolean("handled_exception", true));
                    PrefsHelper.putBoolean(context, "vessel.logcat", features.optBoolean("logcat", true));
                }
                JSONObject config = response.optJSONObject("config");
                if (config != null) {
                    // A config object without syncTimeOut stores the 1800-second default,
                    // replacing any earlier server value.
                    PrefsHelper.putLong(context, "vessel.syncTimeOut", config.optLong("syncTimeOut", syncTimeoutSeconds));
                }
                return response.optJSONObject("response");

            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Limits metadata to 440 characters and applies it to every later request through
     * buildRequest. Empty or null input is rejected with a log and keeps the previous value.
     */
    public void addMetaData(String metaData) {
        if (!TextUtils.isEmpty(metaData)) {
            this.metaData = PrefsHelper.truncate(metaData, 440);
        } else {
            Log.e(TAG, "Invalid meta data");
        }
    }

    /**
     * Null is ignored, keeping the current mode.
     */
    public void setCrashReportingMode(VesselEnums.CrashReportingMode mode) {
        if (mode != null) {
            crashReportingMode = mode;
        }
    }

    /**
     * Dismisses and forgets the update prompt. It does nothing, not even logging, when the SDK
     * exists but has no key.
     */
    public static void unRegisterUpdateReceiver() {
        if (VesselSDK.sharedInstance != null) {
            if (!TextUtils.isEmpty(VesselSDK.sharedInstance.secretKey)) {
                Log.d(TAG, "unregistred update receiver");
                if (VesselSDK.sharedInstance.updateDialog != null) {
                    VesselSDK.sharedInstance.updateDialog.dismiss();
                    VesselSDK.sharedInstance.updateDialog = null;
                }
            }
        } else {
            Log.e(TAG, "Initalize SDK to use this method");
        }
    }

    /**
     * Checks for an app update on a new thread, at most once every updateIntervalSeconds. It
     * requires the server's kill-switch flag, a non-null activity and a ready SDK. When the
     * "config" reply asks for it, a dialog is shown on the UI thread and stored in updateDialog.
     */
    public static void registerUpdateReceiver(final Activity activity) {
        if (VesselSDK.sharedInstance != null) {
            if (activity != null && !TextUtils.isEmpty(VesselSDK.sharedInstance.secretKey)) {
                final VesselSDK sdk = VesselSDK.sharedInstance;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRemoteKillSwitchEnabled = PrefsHelper.getBoolean(activity, "vessel.kill_switch", true);
                        if (!isRemoteKillSwitchEnabled) {
                            Log.e(TAG, "Please upgrade plan to use kill switch feature.");
                        } else {
                            long lastUpdateCheck = PrefsHelper.getLong(activity, "vessel.lastupdate", 0L);
                            long lastUpdateCheckInSeconds = 0;
                            long currentTimeInNs = System.nanoTime();
                            // vessel.lastupdate holds a nanoTime reading. Example: a check 300 s
                            // ago gives 300 < 600 and is skipped; 700 s ago runs the check.
                            if (lastUpdateCheck > 0) {
                                long durationInNS = currentTimeInNs - lastUpdateCheck;
                                lastUpdateCheckInSeconds = TimeUnit.SECONDS.convert(durationInNS, TimeUnit.NANOSECONDS);
                            }
                            // A negative duration means the clock restarted with a reboot since the last check.
                            if (lastUpdateCheck <= 0 || lastUpdateCheckInSeconds >= updateIntervalSeconds || lastUpdateCheckInSeconds < 0) {

                                Log.d(TAG, "checking updates");

                                try {
                                    final JSONObject appInfo = sdk.buildAppInfo();
                                    final JSONObject data = sdk.buildRequest("config");

                                    // The timestamp is written before the request, so a failed
                                    // request also waits the full interval before the next try.
                                    PrefsHelper.putLong(activity, "vessel.lastupdate", currentTimeInNs);

                                    JSONObject response = ApiClient.request("config", appInfo.toString(), data.toString(), PrefsHelper.isDebuggable(sdk.context));
                                    JSONObject configData = sdk.processServerResponse(sdk.context, response);

                                    if (activity != null && configData != null && configData.optBoolean("show_update", false)) {
                                        JSONObject msgData = configData.getJSONObject("update_msg");
                                        if (msgData != null) {
                                            Log.d(TAG, "New update is available");
                                            final String title = msgData.optString("message_title", "");
                                            final String message = msgData.optString("message", "");
                                            final String target = msgData.optString("target_url", "");
                                            final boolean forceUpdate = msgData.optBoolean("force_market_open", false);
                                            final boolean shouldDownload = msgData.optBoolean("update_from_server", false);

                                            final String positiveLabel = msgData.optString("button1_title", "Update");
                                            final String negativeLabel = msgData.optString("button2_title", "Dismiss");

                                            if (sdk.updateDialog != null) {
                                                sdk.updateDialog.dismiss();
                                                sdk.updateDialog = null;
                                            }

                                            // The prompt appears only when title, message and
                                            // target URL are all non-empty.
                                            if (activity != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(target)) {
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                        dialog.setTitle(title);
                                                        dialog.setMessage(message);
                                                        // When the reply asks for a server download, the
                                                        // download starts if write permission is held and
                                                        // external storage is mounted. Without the
                                                        // permission the URL is opened instead, and with
                                                        // storage unmounted nothing happens. Otherwise the
                                                        // URL is opened and, for a forced update, the
                                                        // activity is finished.
                                                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel, new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if (shouldDownload) {
                                                                    boolean hasWriteExternalStorage = PrefsHelper.hasPermission(sdk.context, "android.permission.WRITE_EXTERNAL_STORAGE");
                                                                    if (hasWriteExternalStorage) {
                                                                        boolean externalStorageAvailable = false;
                                                                        String state = Environment.getExternalStorageState();

                                                                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                                                                            externalStorageAvailable = true;
                                                                        }
                                                                        if (externalStorageAvailable) {
                                                                            ApiClient.downloadUpdate(activity, forceUpdate, target);
                                                                        }
                                                                    } else {
                                                                        PrefsHelper.openUrl(activity, target);
                                                                    }
                                                                } else {
                                                                    PrefsHelper.openUrl(activity, target);
                                                                    if (forceUpdate && activity != null) {
                                                                        activity.finish();
                                                                    }
                                                                }
                                                            }
                                                        });

                                                        // A forced update gets no negative button and cannot
                                                        // be cancelled, so the positive button is the only
                                                        // way out.
                                                        if (!forceUpdate) {
                                                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeLabel, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    if (forceUpdate && activity != null) {
                                                                        activity.finish();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        dialog.setCancelable(!forceUpdate);
                                                        // Stored so a later check or
                                                        // unRegisterUpdateReceiver can dismiss it.
                                                        sdk.updateDialog = dialog;
                                                        dialog.show();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "no update available");
                                    }
                                } catch (JSONException je) {
                                } catch (VesselError ve) {
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            Log.e(TAG, "Initalize SDK to use this method");
        }
    }

    /**
     * Rejects an empty type or null body with VesselError. It applies A/B test data from the raw
     * reply, then returns only the nested "response" object from processServerResponse.
     */
    private JSONObject sendRequest(String type, JSONObject request) throws JSONException, VesselError {
        synchronized (this) {
            if (TextUtils.isEmpty(type) || request == null) {
                throw new VesselError("Invalid operation");
            }
            JSONObject response = ApiClient.request(type, buildAppInfo().toString(), request.toString(), PrefsHelper.isDebuggable(context));
            applyTestConfig(response);
            response = processServerResponse(context, response);
            return response;
        }
    }

    /**
     * Reports a caught exception on a "crash_reporter" thread when the server's handled_exception
     * flag is on and a key is set. With no key, nothing is sent or saved. The report has no thread
     * info and is marked "handled": true. Failures are only logged and never written to the trace
     * file.
     */
    public static void logException(String message, final Throwable exception) {
        if (VesselSDK.sharedInstance != null) {
            final VesselSDK sdk = VesselSDK.sharedInstance;
            synchronized (sdk) {
                new Thread(new Runnable() {
                    public void run() {
                        boolean isRemoteCrashReportingEnabled = PrefsHelper.getBoolean(sdk.context, "vessel.handled_exception", true);
                        if (!isRemoteCrashReportingEnabled) {
                            Log.e(TAG, "This feature is not available in your plan, please upgrade the plan or contact Harbor support.");
                        } else {
                            JSONArray arr = new JSONArray();
                            try {
                                if (!TextUtils.isEmpty(sdk.secretKey)) {
                                    Log.d(TAG, "crashreport:reporting handled exception.");
                                    JSONObject exceptionInfo = sdk.buildExceptionInfo(exception, null);
                                    exceptionInfo.put("handled", true);
                                    arr.put(exceptionInfo);

                                    JSONObject exceptionRequest = sdk.buildRequest("crash");
                                    exceptionRequest.put("crash", arr);

                                    JSONObject exceptionResponse = ApiClient.request("exception", sdk.buildAppInfo().toString(), exceptionRequest.toString(), PrefsHelper.isDebuggable(sdk.context));
                                    sdk.processServerResponse(sdk.context, exceptionResponse);

                                    Log.d(TAG, "crashreport:reported handled exception successfully.");
                                }
                            } catch (VesselError e) {
                                Log.e(TAG, "crashreport:" + e.getMessage());
                            } catch (Exception e) {
                                Log.e(TAG, "crashreport:" + e.getMessage());
                            }
                        }
                    }
                }, "crash_reporter").start();
            }
        }
    }

    /**
     * Replaces the developer uuid, limited to 100 characters, for all later requests; before
     * initialize it does nothing.
     */
    public static void setUserId(String userId) {
        if (sharedInstance != null) {
            sharedInstance.developerUuid = PrefsHelper.truncate(userId, 100);
        }
    }
}

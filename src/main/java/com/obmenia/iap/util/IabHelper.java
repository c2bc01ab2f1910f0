/*
 * Wraps the billing service's static calls for setup, owned-purchase queries, buying and
 * consuming. Each call runs synchronously on the caller's thread, then hands an IabResult to its
 * listener through post, which queues the report on the main looper. Purchase data from queries
 * and purchases passes through verify before a Purchase is built, so only signature-checked items
 * reach an Inventory or a purchase listener. The listener always hears on a later main-looper
 * turn, even when the helper is called from the main thread. Once dispose sets the disposed flag,
 * queued reports are skipped.
 */
package com.obmenia.iap.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * The game's in-app billing helper over Google Play's billing service. Setup, queries, purchases
 * and consumption report to their listeners on the main thread. Every purchase that the store
 * reports, bought or owned, is verified with the public key given to the constructor; one that
 * fails verification counts as failed.
 */
public class IabHelper {
    /**
     * Success code from the billing service; IabResult.isSuccess compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    /**
     * The helper's own codes, which IabResult carries in place of a store response: -1002 for
     * purchase JSON that fails to parse, -1003 for a bought item whose signature fails verify.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    static final String TAG = "IabHelper";

    Context mContext;
    /**
     * Base64 X.509 public key, decoded anew on every verify call.
     */
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Set by dispose and read by post's queued runnables when they run on the main thread; once
     * true, pending listener reports are dropped.
     */
    boolean mDisposed = false;
    /**
     * Bound to the main looper, so every listener runs on the main thread whatever thread called
     * the helper.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than ctx itself, so a helper made from an
        // activity does not hold that activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Asked synchronously; the answer is wrapped at once and only the report waits for the
        // main looper.
        int response = InAppBillingService.isBillingSupported(mContext.getPackageName());
        final IabResult result = new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available.");
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Bundle owned = InAppBillingService.getPurchases(mContext.getPackageName());
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        Inventory inventory = null;
        IabResult result = new IabResult(response, "Error refreshing inventory.");
        // On any other response the inventory stays null and the listener gets the store's code
        // with the error message.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            inventory = new Inventory();
            List<String> data = owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
            List<String> signatures = owned.getStringArrayList(InAppBillingService.DATA_SIGNATURE_LIST);
            try {
                // The data and signature lists are paired by index. An item that fails verify is
                // logged and left out while the rest still count, so the refresh still reports
                // success with fewer items.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification FAILED. Not adding item: " + data.get(i));
                    }
                }
                result = new IabResult(response, "Inventory refresh successful.");
            } catch (JSONException e) {
                inventory = null;
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
            }
        }
        // Final copies for the anonymous Runnable, since result and inventory are reassigned
        // above.
        final IabResult queryResult = result;
        final Inventory queryInventory = inventory;
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(queryResult, queryInventory);
            }
        });
    }

    /**
     * The store answers at once, so the result goes to the listener without an activity result;
     * requestCode is kept for the caller's form.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        logDebug("Launching purchase flow for " + sku);
        Bundle answer = InAppBillingService.buy(mContext.getPackageName(), sku);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        String data = answer.getString(InAppBillingService.PURCHASE_DATA);
        String signature = answer.getString(InAppBillingService.DATA_SIGNATURE);
        Purchase purchase = null;
        IabResult result = new IabResult(response, "Unable to buy item " + sku + ".");
        // Only an OK answer is checked further. A failed signature gives
        // IABHELPER_VERIFICATION_FAILED with a null purchase, and bad JSON gives
        // IABHELPER_BAD_RESPONSE. So isSuccess holds only when a verified Purchase is passed to
        // the listener.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                if (verify(data, signature)) {
                    purchase = new Purchase(data, signature);
                    result = new IabResult(response, "Success.");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku + ".");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
            }
        }
        final IabResult purchaseResult = result;
        final Purchase purchased = purchase;
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(purchaseResult, purchased);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // The token comes from the Purchase's parsed JSON; the listener gets the same Purchase
        // back alongside the result.
        int response = InAppBillingService.consume(mContext.getPackageName(), purchase.getToken());
        final IabResult result = new IabResult(response,
                (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku() + ".");
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** Results that arrive after this are dropped. */
    public void dispose() {
        // Reports already queued still run their wrapper but skip the listener; calls made after
        // dispose still reach the billing service.
        mDisposed = true;
    }

    void post(final Runnable report) {
        mHandler.post(new Runnable() {
            public void run() {
                // Checked when the runnable runs, not when it is posted, so dispose also silences
                // reports already queued.
                if (!mDisposed) {
                    report.run();
                }
            }
        });
    }

    /** RSA with SHA1 over the purchase data, with the X.509 public key given in Base64. */
    boolean verify(String signedData, String signature) {
        // Any failure here lands in the catch and counts as unverified: a bad key, bad Base64, a
        // missing algorithm, or a null data string.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so the string must
            // reach verify unchanged from the store.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}

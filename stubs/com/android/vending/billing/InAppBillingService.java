package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service, which is not rebuilt. It answers as the store
 * does for a user who has not paid: billing supported, nothing owned, every purchase unpaid (the
 * user cancels). Only a test's own call may set it otherwise; the purchase data that it then hands
 * out carries the signature that the test gave, which the app's helper still has to verify.
 */
public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static boolean supported = true;
    private static String paidSignature;
    // owned items by SKU: { purchase data, signature, purchase token }
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public static synchronized int isBillingSupported(String packageName) {
        return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public static synchronized Bundle getPurchases(String packageName) {
        Bundle answer = new Bundle();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        answer.putInt(RESPONSE_CODE, isBillingSupported(packageName));
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** The user is asked to pay for the SKU; unless a test's call has set the store to paid, they don't. */
    public static synchronized Bundle buy(String packageName, String sku) {
        Bundle answer = new Bundle();
        if (!supported) {
            answer.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
        } else if (owned.containsKey(sku)) {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        } else if (paidSignature == null) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        } else {
            String[] purchase = own(packageName, sku, paidSignature);
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putString(PURCHASE_DATA, purchase[0]);
            answer.putString(DATA_SIGNATURE, purchase[1]);
        }
        return answer;
    }

    public static synchronized int consume(String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> item : owned.entrySet()) {
            if (item.getValue()[2].equals(purchaseToken)) {
                owned.remove(item.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /** A test's own call: whether the device supports billing. */
    public static synchronized void setSupported(boolean isSupported) {
        supported = isSupported;
    }

    /** A test's own call: from now on the user pays, and the store signs with this signature; null: unpaid. */
    public static synchronized void setPaid(String signature) {
        paidSignature = signature;
    }

    /** A test's own call (and a paid purchase): the user owns the SKU. */
    public static synchronized String[] own(String packageName, String sku, String signature) {
        JSONObject data = new JSONObject();
        String token = UUID.randomUUID().toString();
        try {
            data.put("orderId", UUID.randomUUID().toString());
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String[] purchase = { data.toString(), signature, token };
        owned.put(sku, purchase);
        return purchase;
    }

    /** A test's own call: back to a user who has not paid. */
    public static synchronized void reset() {
        supported = true;
        paidSignature = null;
        owned.clear();
    }
}

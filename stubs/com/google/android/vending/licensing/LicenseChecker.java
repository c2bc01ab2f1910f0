package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licence server, which is not rebuilt: it always refuses.
 */
public class LicenseChecker {
    public static boolean checkAccess(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}

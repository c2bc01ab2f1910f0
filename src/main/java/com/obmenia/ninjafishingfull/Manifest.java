/*
 * Exposes one permission name string as a constant for other code to reference.
 */
package com.obmenia.ninjafishingfull;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obmenia.ninjafishingfull.permission.C2D_MESSAGE";
    }
}

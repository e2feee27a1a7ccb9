/*
 * Holds one permission-name string constant inside a nested class named permission.
 */
package com.mivivik;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}

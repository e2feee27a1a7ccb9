/*
 * Holds one custom permission name string as a constant, under a nested permission class.
 */
package com.telritra.urouter;

public final class Manifest {
    public static final class permission {
        public static final String urouter="getui.permission.GetuiService.com.bhu.urouter";
    }
}

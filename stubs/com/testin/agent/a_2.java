/*
 * Stand-in for the Testin crash-collection SDK (com.testin.agent), which no registry serves: the
 * two calls the splash screen makes. It collects nothing.
 */
package com.testin.agent;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String appKey) {
    }

    public static void a(boolean enabled) {
    }
}

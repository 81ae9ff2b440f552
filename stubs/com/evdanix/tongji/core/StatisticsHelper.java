// Stand-in for the maker's statistics module (com.evdanix.tongji): no registry serves it.
package com.evdanix.tongji.core;

import android.content.Context;

/**
 * Takes the environment and app name; there is no statistics server to report to.
 */
public class StatisticsHelper {

    public static void init(Context context, int env, String name) {
    }
}

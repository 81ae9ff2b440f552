/*
 * Starts the given activity class from an activity with an explicit intent that carries no extras
 * or flags.
 */
package com.torvofen.app.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {

    public static void startActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

}

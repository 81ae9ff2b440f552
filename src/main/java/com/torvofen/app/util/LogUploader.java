package com.torvofen.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evdanix.logupload.LogUploadManager;
import com.torvofen.app.user.UserManager;

import java.util.ArrayList;

public class LogUploader {

    public static void uploadLog(Context context) {
        ArrayList<String> logKey = new ArrayList<>();
        // Only the videodata log key is uploaded.
        logKey.add("videodata");

        // A logged-in user is tagged by nickname. Otherwise the TelephonyManager device ID is
        // used, which needs the phone-state permission; where it cannot be read (since Android 10
        // only privileged apps may), the log goes up without it.
        if (UserManager.getInstance().isLoggedIn()) {

            LogUploadManager.getInstance().upload(logKey, new StringBuffer(""), UserManager.getInstance().getUser().getNickName(), null, ".*native.*");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            try {
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
            }
            LogUploadManager.getInstance().upload(logKey, new StringBuffer(""), imei, null, ".*native.*");
        }
    }
}

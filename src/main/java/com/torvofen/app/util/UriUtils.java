package com.torvofen.app.util;

import android.net.Uri;

public class UriUtils {

    public static Uri getResourceUri(int id) {
        return Uri.parse("res:///" + id);
    }

    public static Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    public static Uri getAssetUri(String uri) {
        return Uri.parse("asset:///" + uri);
    }
}

/*
 * Helpers for Ali's side of the game. One reads a manifest meta-data value through the activity
 * that Ali holds, so Ali must already have been given an activity. The other packs a JSONObject
 * into text that is safe to send to Unity.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.dalnovik.ali.Ali;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Utils {

    /**
     * The text of a meta-data entry of the application of Ali's activity, or null when there is
     * none. A number in the manifest is read as a number and given back as its text.
     */
    public static String getMetaDataString(String name) {
        // If Ali holds no activity yet, the call below throws NullPointerException; only
        // NameNotFoundException is turned into null.
        Activity activity = Ali.getInstance().getActivity();
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A message for Unity: the JSON text, Base64-encoded and then URL-encoded as UTF-8.
     * Base64.DEFAULT inserts line breaks, and URLEncoder turns those and '+', '/' and '=' into
     * percent escapes. The Unity side has to reverse both steps in that order.
     */
    public static String paramEncode(JSONObject param) {
        try {
            // getBytes() uses the default charset, UTF-8 on Android. For "{}" the Base64 text is
            // "e30=\n" and the result is "e30%3D%0A", as AliTest expects.
            return URLEncoder.encode(Base64.encodeToString(param.toString().getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Static helper that finishes an activity, then kills this app's own process.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.os.Process;

public class AppUtil {

    // 结束游戏：关闭界面并结束本应用的进程
    public static void exitGameProcess(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}

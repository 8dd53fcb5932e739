// Stand-in for the phone vendor's framework extension com.hihonor.android.app.ActivityManagerEx:
// looks the process up among the running app processes the framework reports.
package com.hihonor.android.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.List;

public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static ActivityManager.RunningAppProcessInfo getAppRunningProcessByPid(int pid) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info;
            }
        }
        return null;
    }

    /** The top activity of the running tasks, as a bundle holding its "activityInfo". */
    public static Bundle getTopActivity() {
        Context context = ActivityThread.currentApplication();
        ActivityManager manager = context == null ? null : context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        ActivityInfo info = new ActivityInfo();
        info.packageName = top.getPackageName();
        info.name = top.getClassName();
        Bundle bundle = new Bundle();
        bundle.putParcelable("activityInfo", info);
        return bundle;
    }
}

package com.dorrobex.A6998062031150.protect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Leads the user to the system setting that lets the app keep running in the background (battery
 * optimisation), so that push messages still arrive.
 */
public class IntentWrapper {

    private static Application sApplication;

    public static void SetApp(Application application) {
        sApplication = application;
    }

    /**
     * Shows the reason and, when the user agrees, opens the battery-optimisation setting for this
     * package. Nothing is shown once the app is exempt, before Android 6.0 (where the setting does
     * not exist), or without an activity to show it in.
     */
    public static void whiteListMatters(final Activity activity, final String reason) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String packageName = sApplication.getPackageName();
        PowerManager powerManager = (PowerManager) sApplication.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return;
        }
        final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + packageName));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(reason)
                        .setMessage("请允许域行在后台运行（忽略电池优化），以便及时收到推送通知。")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}

package com.dorrobex.A6998062031150.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dorrobex.A6998062031150.MainActivity;
import com.dorrobex.A6998062031150.R;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static int id = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            try {
                // Each message increments id and is posted under it, so a new message adds a
                // notification instead of replacing the last one (static: Android makes a new receiver per broadcast).
                id++;
                Bundle bd = intent.getExtras();
                //获取广播信息
                String msg = bd.getString("cn.jpush.android.MESSAGE");
                String extras = bd.getString("cn.jpush.android.EXTRA");
                JSONObject extJson = new JSONObject(extras);
                // The extra payload must be JSON with a "sound" key, or an exception skips the
                // notification. The name is lowercased for the resource lookup, e.g. "Ding" finds
                // res/raw/ding.
                String playSound = extJson.getString("sound").toLowerCase();
                //获取需要播放的声音
                Resources resources = context.getResources();
                //指定通知栏播放声音
                int soundResId = resources.getIdentifier(playSound, "raw", context.getPackageName());
                // If no raw resource matches, getIdentifier returns 0 and the URI ends in /0.
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                //Intent为需要跳转的activity
                Intent mainIntent = new Intent(context, MainActivity.class);
                // The request code is always 1, so every notification shares this PendingIntent,
                // and FLAG_UPDATE_CURRENT keeps it valid for the earlier notifications too.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                //制作消息提醒通知至状态栏
                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("域行")
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setSound(uri)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(pendingIntent)
                        .build();
                //发送通知
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, notification);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.dorrobex.A6998062031150;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.List;

public class PushReceiverTest extends AppTestCase {

    /** Delivers a JPush custom message as Android does: to a new instance of the receiver the manifest declares for it. */
    private List<Notification> push(String message, String extra) throws Exception {
        Application app = activity.getApplication();
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", message).putExtra("cn.jpush.android.EXTRA", extra);
        String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, intent);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and returns the activity it opened. */
    private String tap(Notification n) throws Exception {
        n.contentIntent.send();
        return shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test // A notification titled 域行 with the text and the named sound (no raw resource here: the id resolved is 0); tap opens MainActivity.
    public void messagePostsANotification() throws Exception {
        Notification n = push("车辆已启动", "{\"sound\":\"Alarm\"}").get(0);
        assertEquals("域行", shadowOf(n).getContentTitle());
        assertEquals("车辆已启动", shadowOf(n).getContentText());
        int id = activity.getResources().getIdentifier("alarm", "raw", activity.getPackageName());
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + id), n.sound);
        assertEquals(MainActivity.class.getName(), tap(n));
    }

    @Test // Each broadcast gets a new receiver, yet the second message adds a notification and the first stays tappable.
    public void secondMessageAddsASecondNotification() throws Exception {
        push("一", "{\"sound\":\"a\"}");
        List<Notification> all = push("二", "{\"sound\":\"a\"}");
        assertEquals(2, all.size());
        for (Notification n : all) {
            assertEquals(MainActivity.class.getName(), tap(n));
        }
    }

    @Test
    public void extraWithoutSoundPostsNothing() throws Exception {
        assertEquals(0, push("一", "{}").size());
    }
}

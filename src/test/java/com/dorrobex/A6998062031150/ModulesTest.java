/*
 * Calls the app's native modules through the React instance, as JavaScript would, and checks what
 * comes back: MapManager promises and geocoding events, SMS callbacks, the download-and-install
 * flow and the battery-optimisation dialog. Helpers turn each answer into strings or lists so a
 * test can compare a whole result at once, and several read Robolectric shadows for logs, started
 * services and activities, dialogs and the main looper.
 */
package com.dorrobex.A6998062031150;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.dorrobex.A6998062031150.upgrade.DownloadService;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModulesTest extends AppTestCase {

    /**
     * Records each outcome as "resolve <value>" or "reject <code>", dropping the reject message;
     * callers assert right after callMethod returns, so they see only answers given before then.
     */
    private List<String> settle(String method, Object args) {
        List<String> answers = new ArrayList<>();
        host.callMethod("MapManager", method, args, new Promise() {
            public void resolve(Object value) { answers.add("resolve " + value); }
            public void reject(String code, String message) { answers.add("reject " + code); }
        });
        return answers;
    }

    private List<List<Object>> sms(String method, Object... args) {
        List<List<Object>> answers = new ArrayList<>();
        // Copies the arguments into an array one slot longer and puts the collecting Callback
        // last; for sms("getCountryZone") the array is just [callback].
        Object[] all = Arrays.copyOf(args, args.length + 1);
        // Each call of the callback adds its whole argument list, so [[null, ok]] means one call
        // with the arguments null and "ok".
        all[args.length] = (Callback) a -> answers.add(Arrays.asList(a));
        host.callMethod("SMSManager", method, all);
        return answers;
    }

    private JavaOnlyMap phone(String number) {
        return JavaOnlyMap.of("zone", "86", "phoneNumber", number);
    }

    private String lastIssuedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        // Skips the five characters of "code=" and keeps the rest of the newest SMSSDK log; with
        // no log for that tag, get(-1) throws.
        return msg.substring(msg.indexOf("code=") + 5);
    }

    @Test // The GCJ-02 point is converted to BD-09 before the panorama lookup (unconverted it is ~900 m off).
    public void hasPanoramaConvertsAndResolves() {
        assertEquals(Arrays.asList("resolve {has=true}"),
                settle("hasPanorama", JavaOnlyMap.of("lat", 39.908692, "lng", 116.397477)));
    }

    @Test
    public void hasPanoramaWithoutLatRejects() {
        // A map with lng but no lat makes MapManager reject with code -1 instead of resolving.
        assertEquals(Arrays.asList("reject -1"), settle("hasPanorama", JavaOnlyMap.of("lng", 116.4)));
    }

    /** The fields of the single onGetAddressResult event. */
    private List<String> address() {
        // Any count other than one fails the test before the fields are read.
        List<Object> events = deviceEvents("onGetAddressResult");
        assertEquals(1, events.size());
        ReadableMap e = (ReadableMap) events.get(0);
        return Arrays.asList(e.getString("address"), e.getString("businessCircle"), e.getString("sematicDescription"), e.getString("cityCode"));
    }

    @Test
    public void getAddressEmitsTheNearestPlace() {
        host.callMethod("MapManager", "getAddress", JavaOnlyMap.of("lat", 39.91, "lng", 116.40));
        assertEquals(Arrays.asList("北京市东城区东长安街", "天安门,前门", "天安门附近260米", "131"), address());
    }

    @Test
    public void getAddressFarFromAnyPlaceEmitsNulls() {
        host.callMethod("MapManager", "getAddress", JavaOnlyMap.of("lat", 45.0, "lng", 90.0));
        // Far from any known place the three text fields come back null while cityCode is the
        // string "0".
        assertEquals(Arrays.asList(null, null, null, "0"), address());
    }

    @Test // The code issued for the number is accepted; zones are listed.
    public void smsCodeIsIssuedAndAccepted() {
        // One callback call with null as its only argument is how an issued code is reported.
        assertEquals("[[null]]", sms("getVerificationCode", phone("13800138000")).toString());
        JavaOnlyMap commit = phone("13800138000");
        commit.putString("code", lastIssuedCode());
        // With the code read back from the log, the commit answers null and "ok"; the zone list is
        // compared in the order the module returns it.
        assertEquals("[[null, ok]]", sms("commitVerificationCode", commit).toString());
        assertEquals("[[null, [{zone=86}, {zone=852}, {zone=853}, {zone=886}, {zone=1}, {zone=44}, {zone=81}, {zone=65}]]]",
                sms("getCountryZone").toString());
    }

    @Test // Errors; each handler answers once and is gone (else the first would also answer the later errors).
    public void smsErrorsAnswerOnceEach() {
        List<List<Object>> empty = sms("getVerificationCode", phone(""));
        List<List<Object>> issued = sms("getVerificationCode", phone("13800138000"));
        JavaOnlyMap commit = phone("13800138000");
        // Appending "0" yields a code different from the one issued, and the commit answers it
        // with -1.
        commit.putString("code", lastIssuedCode() + "0");
        assertEquals("[[-1]]", sms("commitVerificationCode", commit).toString());
        // Its own answer is discarded; it only gives the first empty-number callback a second
        // error that it must not receive.
        sms("getVerificationCode", phone(""));
        // The empty number is answered with "00" exactly once, and the issued number's callback
        // still holds only its success.
        assertEquals("[[00]]", empty.toString());
        assertEquals("[[null]]", issued.toString());
    }

    @Test // UpgradeManager starts DownloadService, which downloads the file and opens the installer on it.
    public void downloadOpensTheInstaller() throws Exception {
        Application app = activity.getApplication();
        byte[] apk = "PK apk bytes".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", x -> { x.sendResponseHeaders(200, apk.length); x.getResponseBody().write(apk); x.close(); });
        server.start();
        try {
            Intent install = download(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // FLAG_ACTIVITY_NEW_TASK is required here because the installer is started from a
            // service rather than from an activity.
            assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            File file = new File(install.getData().getPath());
            // The download lands under the app's external files directory, where DownloadService
            // names it upgrade.apk.
            assertTrue(file.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
            assertEquals(new String(apk), new String(Files.readAllBytes(file.toPath())));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadThatFailsInstallsNothing() throws Exception {
        // No context is registered, so the server answers every path with 404 and openStream in
        // the service throws.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            assertNull(download(activity.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk"));
        } finally {
            server.stop(0);
        }
    }

    /** Calls UpgradeManager.download, runs the service it started, and waits (bounded) for the installer intent. */
    private Intent download(Application app, String url) throws Exception {
        host.callMethod("UpgradeManager", "download", url);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // Under Robolectric startService only records the intent, so the service is built from it
        // here; startCommand hands the intent to the IntentService worker thread.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about 5 s; an installer activity means success, and any
        // DownloadService log means the failure path ran, so null is returned.
        for (int i = 0; i < 100; i++) {
            Intent install = shadowOf(app).getNextStartedActivity();
            if (install != null) return install;
            if (!ShadowLog.getLogsForTag("DownloadService").isEmpty()) return null;
            Thread.sleep(50);
        }
        throw new AssertionError("DownloadService did not finish");
    }

    @Test // The constant is the locale's country; the dialog leads to this package's battery-optimisation setting.
    @Config(qualifiers = "zh-rCN")
    public void yuManagerAsksForTheBatteryExemption() {
        // The zh-rCN qualifier sets the locale, so the language constant is the country code CN.
        assertEquals("CN", ((BaseJavaModule) host.getNativeModules().get("YUManager")).getConstants().get("language"));
        host.callMethod("YUManager", "whiteListMatters");
        // Idling runs what was posted to the main thread, such as showing the dialog; it is
        // repeated after the click for the same reason.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("后台通知推送设置", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent is recorded on the activity's shadow because the dialog's activity
        // is the one that starts it.
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, setting.getAction());
        assertEquals("package:" + activity.getPackageName(), setting.getDataString());
    }

    @Test
    public void whiteListMattersOnceExemptShowsNothing() {
        PowerManager pm = (PowerManager) activity.getApplication().getSystemService(Context.POWER_SERVICE);
        // Marks this package as already exempt from battery optimisation, so no dialog is
        // expected.
        shadowOf(pm).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        host.callMethod("YUManager", "whiteListMatters");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

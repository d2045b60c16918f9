// Stand-in for SMSSDK (a verification-code service): issues, logs and checks 4-digit codes per zone and number.
// The code is "delivered" to the log: Log.i("SMSSDK", "zone=<zone> phone=<phone> code=<code>").
// Answers synchronously on the calling thread (the real service answers later, on its own thread).
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    // zone -> rule for the numbers of that zone (national number, no leading 0)
    private static final Map<String, String> ZONES = new LinkedHashMap<>();
    static {
        ZONES.put("86", "^1[3-9]\\d{9}$");
        ZONES.put("852", "^[5-9]\\d{7}$");
        ZONES.put("853", "^6\\d{7}$");
        ZONES.put("886", "^9\\d{8}$");
        ZONES.put("1", "^[2-9]\\d{9}$");
        ZONES.put("44", "^7\\d{9}$");
        ZONES.put("81", "^[789]0\\d{8}$");
        ZONES.put("65", "^[89]\\d{7}$");
    }

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>(); // "zone:phone" -> code
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String zone, String phone) {
        if (phone == null || phone.isEmpty()) {
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("phone number is empty"));
        } else if (zone == null || !ZONES.containsKey(zone)) {
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("unsupported zone: " + zone));
        } else {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(zone + ":" + phone, code);
            Log.i("SMSSDK", "zone=" + zone + " phone=" + phone + " code=" + code);
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE); // false: not smart-verified
        }
    }

    public static void submitVerificationCode(String zone, String phone, String code) {
        String key = zone + ":" + phone;
        String issued = codes.get(key);
        if (issued != null && issued.equals(code)) {
            codes.remove(key); // a code is used once
            HashMap<String, Object> data = new HashMap<>();
            data.put("zone", zone);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable(issued == null ? "no code issued for " + key : "wrong verification code"));
        }
    }

    public static void getSupportedCountries() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : ZONES.entrySet()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("zone", e.getKey());
            item.put("rule", e.getValue());
            list.add(item);
        }
        fire(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    // CopyOnWriteArrayList iterates a snapshot, so handlers may unregister inside afterEvent.
    private static void fire(int event, int result, Object data) {
        for (EventHandler h : handlers) {
            h.afterEvent(event, result, data);
        }
    }
}

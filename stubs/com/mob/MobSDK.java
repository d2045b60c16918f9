// Stand-in for MobSDK's init entry point: keeps the context and app key/secret, nothing more.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;

    public static void init(Context ctx, String key, String secret) {
        context = ctx;
        appKey = key;
        appSecret = secret;
    }
}

/*
 * Caches one Platform per name and wires each new one to a single shared ShareHandler, so all
 * platforms from one manager report on the same thread.
 */
package com.melsabex.dsharesdk.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformManager {
    private Map<String, Platform> platforms = new HashMap<>();
    private Context context;
    private ShareHandler handler = new ShareHandler();

    public PlatformManager(Context context) {
        this.context = context;
    }

    /**
     * An unknown name throws here instead of returning null. A constructor failure propagates and
     * nothing is cached, so the next call tries again.
     */
    public Platform getPlatform(String name) throws ShareException {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = Platform.createPlatform(context, name);
            if (platform == null) {
                throw new ShareException("The platform[" + name + "] not support");
            }
            platform.setHandler(handler);
            platforms.put(name, platform);
        }
        return platform;
    }
}

/*
 * Base class for each share target: it holds the context, the platform name and a listener. It
 * turns outcomes into Messages posted to a ShareHandler, so listener callbacks run on that
 * handler's thread. Subclasses implement share and call notifySuccess, notifyFailure or
 * notifyResult from their SDK callbacks, and createPlatform maps a name to a subclass.
 */
package com.melsabex.dsharesdk.a;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

public abstract class Platform {
    protected ShareListener listener;
    protected Context context;
    protected String name;
    private ShareHandler handler;


    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Names match case-sensitively against "qq", "wechat", "sina" and "local"; any other name,
     * null included, returns null. Subclass constructors may throw ShareException when the name
     * has no ShareInfo or the app is not installed.
     */
    public static Platform createPlatform(Context context, String name) throws ShareException {

        Platform platform = null;

        if ("qq".equals(name)) {
            platform = new QQPlatform(context, name);
        } else if ("wechat".equals(name)) {
            platform = new WechatPlatform(context, name);
        } else if ("sina".equals(name)) {
            platform = new WeiboPlatform(context, name);
        } else if ("local".equals(name)) {
            platform = new LocalPlatform(context, name);
        }

        return platform;
    }

    /**
     * Nothing is posted unless both a listener and a handler are set. Only PlatformManager sets
     * the handler, so a platform made directly by createPlatform drops every notification. Code 1
     * carries {listener, this}.
     */
    public void notifySuccess() {
        if (listener != null) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = new Object[]{listener, this};
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Code 3 carries {listener, this, code, msg, data}; the int is boxed here and unboxed by
     * ShareHandler.
     */
    public void notifyResult(int code, String msg, UserInfo data) {
        if (listener != null) {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = new Object[]{listener, this, code, msg, data};
                handler.sendMessage(message);
            }
        }
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Code 2 carries {listener, this, error}.
     */
    public void notifyFailure(ShareError error) {
        if (listener != null) {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = new Object[]{listener, this, error};
                handler.sendMessage(message);
            }
        }
    }

    public void setHandler(ShareHandler handler) {
        this.handler = handler;
    }

    public abstract boolean share(Activity activity, ShareParams params) throws ShareException;

    public String getName() {
        return name;
    }
}

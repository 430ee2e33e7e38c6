/*
 * Base for statistics events. The constructor captures the app key, custom user id, account,
 * sequence index, app version, install channel and a timestamp in seconds from the context.
 * fillCommonFields writes these under short keys, then passes the same JSON object to the
 * subclass's appendToJson for its own fields. toJsonString wraps that into a string.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.DeviceInfo;
import com.tencent.stat.StatAccount;
import com.tencent.stat.StatManager;
import com.tencent.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个统计事件的基类，新加事件类型必须从本类派生。
 */
public abstract class StatEvent {
	protected Context context;
	protected long timestamp;
	protected int sessionIndex;

	protected String appKey = null;
	protected StatAccount user = null;
	protected String customUserId = null;
	protected String channel = null;
	protected String appVersion = null;
	protected String appId = null;
	protected int sequenceIndex;

	private static volatile boolean sInitialized;

	public abstract EventType getType();

	/**
	 * 所有事件都需要实现此接口，将自定义的内容添加到json对象中。
	 *
	 * @param json 事件的json对象。
	 * @return 错误时需要返回false，否则返回true
	 * @throws org.json.JSONException
	 */
	public abstract boolean appendToJson(JSONObject json) throws JSONException;

	StatEvent(Context context, int sessionIndex) {
		this.context = context;
		// Stored in whole seconds: 12345678 ms becomes 12345.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.sessionIndex = sessionIndex;
		this.appKey = DeviceInfo.getAppKey(context);
		this.customUserId = DeviceInfo.getCustomUserId(context);
		this.user = StatManager.getInstance(context).getUser(context);
		// The sequence index is taken once, here at construction, not when the event is
		// serialized.
		this.sequenceIndex = StatUtil.getNextSequenceIndex(context);
		this.appVersion = StatUtil.getAppVersion(context);
		this.channel = DeviceInfo.getInstallChannel(context);
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the subclass's appendToJson result, or false if any put or the subclass throws;
	 * fields already written stay in json.
	 */
	public boolean fillCommonFields(JSONObject json) {
		try {
			StatUtil.jsonPut(json, "ky", appKey);
			json.put("et", getType().getValue());
			if (user != null) {
				json.put("ui", user.getAccount());
				StatUtil.jsonPut(json, "mc", user.getMac());
				json.put("ut", user.getAccountType());
			}
			StatUtil.jsonPut(json, "cui", customUserId);
			// Session-environment events leave out "av" and "ch".
			if (getType() != EventType.SESSION_ENV) {
				StatUtil.jsonPut(json, "av", appVersion);
				StatUtil.jsonPut(json, "ch", channel);
			}
			// Unlike the other fields, the mid is read at fill time rather than captured in the
			// constructor.
			StatUtil.jsonPut(json, "mid", DeviceInfo.getMid(context));
			json.put("idx", sequenceIndex);
			json.put("si", sessionIndex);
			json.put("ts", timestamp);
			// "ia" is added only for account type 0 with the flag equal to 1.
			if (user != null && user.getAccountType() == 0 && StatUtil.getIaFlag(context) == 1) {
				json.put("ia", 1);
			}
			return appendToJson(json);
		} catch (Throwable t) {
			return false;
		}
	}

	public Context getContext() {
		return context;
	}

	public String toJsonString() {
		try {
			JSONObject json = new JSONObject();
			// A false return is ignored, so a partly filled object is still turned into a string;
			// "" comes back only when something here throws.
			fillCommonFields(json);
			return json.toString();
		} catch (Throwable t) {
			return "";
		}
	}
}

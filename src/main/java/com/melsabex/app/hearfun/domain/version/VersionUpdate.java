/*
 * Describes an app update as read from JSON, with field names given by the @SerializedName values,
 * and decides whether the running install must be forced to update. shouldForceUpdate combines
 * three checks: the isForceUpdate flag, whether the app's current channel is listed in channels,
 * and whether the current version matches forceUpdateRule against forceUpdateVersion. The getters
 * for the download URL and the dialog texts fall back to other sources when their field is empty.
 */
package com.melsabex.app.hearfun.domain.version;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.baidu.BaiduPcsClient;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mfday.but.persist.hearfun.R;

public class VersionUpdate implements NotConfuseInterface{
	/**
	 * Values for force_update_rule. Each one compares the running version with
	 * force_update_version. For example, RULE_BIG_AND_EQUAL with version 10 matches 10 and above.
	 */
	public static final int RULE_EQUAL = 1;
	public static final int RULE_SMALL_AND_EQUAL = 2;
	public static final int RULE_BIG_AND_EQUAL = 3;
	public static final int RULE_SMALL = 4;
	public static final int RULE_BIG = 5;

	@Expose
	@SerializedName("channels")
	private String[] channels;
	@Expose
	@SerializedName("download_remote_path")
	private String downloadRemotePath;
	@Expose
	@SerializedName("download_url")
	private String downloadUrl;
	@Expose
	@SerializedName("force_update_rule")
	private int forceUpdateRule;
	@Expose
	@SerializedName("force_update_version")
	private int forceUpdateVersion;
	@Expose
	@SerializedName("force_update_words")
	private String forceUpdateWords;;
	@Expose
	@SerializedName("is_force_update")
	private boolean isForceUpdate;
	@Expose
	@SerializedName("update_words")
	private String updateWords;
	@Expose
	@SerializedName("version")
	private int version;
	@Expose
	@SerializedName("version_name")
	private String versionName;

	/**
	 * @return boolean
	 * <p>功能描述：版本更新规则匹配</p>
	 */
	private boolean isMatchUpdateRule(int currentVersion) {
		if(RULE_BIG == forceUpdateRule){
			if(currentVersion > forceUpdateVersion){
				return true;
			}
		}else if(RULE_BIG_AND_EQUAL == forceUpdateRule){
			if(currentVersion >= forceUpdateVersion){
				return true;
			}
		}else if(RULE_SMALL == forceUpdateRule){
			if(currentVersion < forceUpdateVersion){
				return true;
			}
		}else if(RULE_SMALL_AND_EQUAL == forceUpdateRule){
			if(currentVersion <= forceUpdateVersion){
				return true;
			}
		}else if(RULE_EQUAL == forceUpdateRule){
			if(currentVersion == forceUpdateVersion){
				return true;
			}
		}
		return false;
	}

	public String[] getChannels() {
		return channels;
	}

	public String getDownloadRemotePath() {
		return downloadRemotePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * A non-empty downloadRemotePath wins and is turned into a URL by BaiduPcsClient; only when it
	 * is empty or null is downloadUrl returned as is.
	 */
	public String getFixDownloadUrl() {
		if (StringUtils.isEmpty(downloadRemotePath)) {
			return downloadUrl;
		} else {
			return BaiduPcsClient.getInstance().toDownloadUrl(downloadRemotePath);
		}
	}

	public int getForceUpdateRule() {
		return forceUpdateRule;
	}

	public int getForceUpdateVersion() {
		return forceUpdateVersion;
	}

	/**
	 * Blank text falls back to the app's default force-update message from string resources;
	 * getUpdateWords does the same with the plain update message.
	 */
	public String getForceUpdateWords() {
		if (StringUtils.isBlank(forceUpdateWords)) {
			return MyApplication.getInstance().getString(R.string.common_alert_dialog_content_force_update);
		}
		return forceUpdateWords;
	}

	public String getUpdateWords() {
		if (StringUtils.isBlank(updateWords)) {
			return MyApplication.getInstance().getString(R.string.common_alert_dialog_content_update);
		}
		return updateWords;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	/**
	 * A false isForceUpdate returns at once, without reading channels or the version.
	 */
	public boolean shouldForceUpdate(int currentVersion) {
		if (!isForceUpdate) {
			return false;
		}
		boolean isThisChannel = false;
		// A null or empty channel list applies the rule to every channel.
		if (channels == null || channels.length <= 0) {
			isThisChannel = true;
		} else {
			String curChannel = MyApplication.getInstance().getChannel();
			// An empty current channel never matches a non-empty list, so such installs are not
			// forced. Example: channels ["a","b"] with current channel "b" matches.
			if (!StringUtils.isEmpty(curChannel)) {
				for (String channel : channels) {
					if (curChannel.equals(channel)) {
						isThisChannel = true;
						break;
					}
				}
			}
		}
		// Both the version rule and the channel must match; for example, forced with no channels,
		// RULE_EQUAL at 10 and current version 12 returns false.
		return isMatchUpdateRule(currentVersion) && isThisChannel;
	}

	//渠道号
	public void setChannels(String[] channels) {
		this.channels = channels;
	}

	public void setDownloadRemotePath(String downloadRemotePath) {
		this.downloadRemotePath = downloadRemotePath;
	}

	//下载地址
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public void setForceUpdateRule(int forceUpdateRule) {
		this.forceUpdateRule = forceUpdateRule;
	}

	//强制更新规则所比较的版本号
	public void setForceUpdateVersion(int forceUpdateVersion) {
		this.forceUpdateVersion = forceUpdateVersion;
	}

	public void setForceUpdateWords(String forceUpdateWords) {
		this.forceUpdateWords = forceUpdateWords;
	}

	public void setUpdateWords(String updateWords) {
		this.updateWords = updateWords;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}


}

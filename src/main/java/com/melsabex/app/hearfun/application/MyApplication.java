/*
 * Application entry point. onCreate stores the static instance and hands the object to
 * ProcessLauncher, and the ProcessCallback hooks split setup between the main process and the
 * service process. The main process loads the channel, starts the libraries and executors,
 * registers the task set with ServiceManager and starts LaunchService. Static helpers read the
 * process and service state through getInstance(), so they need onCreate to have run. Other
 * members parse remote feature switches, count free uses against credits, kill the app's processes
 * and open a store page.
 */
package com.melsabex.app.hearfun.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import com.melsabex.app.hearfun.baidu.BaiduHelper;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.BundleKeys;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.core.CreditManager;
import com.melsabex.app.hearfun.crash.CrashHandler;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.domain.image.ImageModule;
import com.melsabex.app.hearfun.domain.launch.LaunchService;
import com.melsabex.app.hearfun.task.AppInitTask;
import com.melsabex.app.hearfun.task.BookTask;
import com.melsabex.app.hearfun.task.FileTask;
import com.melsabex.app.hearfun.task.OnlineConfigTask;
import com.melsabex.app.hearfun.task.PlayerTask;
import com.melsabex.app.hearfun.task.ProcessTask;
import com.melsabex.app.hearfun.task.ResultTask;
import com.melsabex.app.hearfun.nads.AdTask;
import com.melsabex.app.hearfun.service.SpiderService;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.base.AssistantConfig;
import com.melsabex.assistant.base.AssistantRuntime;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.base.TaskDispatcher;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.mvcs.common.ProcessCallback;
import com.melsabex.assistant.mvcs.common.ProcessLauncher;
import com.melsabex.assistant.mvcs.service.core.ServiceManager;
import com.melsabex.dsharesdk.ShareManager;
import com.melsabex.dsharesdk.platform.PlatformConfig;
import com.toolkit.sdk.auth.ServiceAuth;
import com.toolkit.thread.pool.ExecutorFactory;
import com.toolkit.thread.pool.ExecutorPool;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ixrotor.util.common.DeviceInfo;
import org.ixrotor.common.util.NumberUtils;

public class MyApplication extends Application implements ProcessCallback {
	/**
	 * Set only by loadChannel, which only onMainProcessCreate calls.
	 */
	private String channel;
	private long startTime = 0;

	/**
	 * Returns 2 for a background process, 3 for a foreground process and 1 otherwise. A process
	 * that is found but has another importance, such as visible, keeps 0 and so also returns 1,
	 * the same as a process that is absent.
	 */
	public static int getProcessState(String processName){
		ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

		int state = 0;
		for (RunningAppProcessInfo processInfo : list) {
			if (processInfo.processName.equals(processName)) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					// 后台进程
					state = 2 ;
				} else if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// 前台进程
					state = 3;
				}
				break;
			}
		}
		if(state==0){
			state = 1;//关闭进程
		}
		return state;
	}

	/**
	 * Assigned in onCreate; getInstance() returns null before that.
	 */
	private static MyApplication instance;
	public static String PROCESS_TAG = "app";

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Compares the fully qualified class name against at most 100 running services.
	 */
	public static boolean isServiceRunning(Class<?> className) {
		ActivityManager activityMgr = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityMgr.getRunningServices(100);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查远程开关：当前渠道和版本号是否在该开关的关闭列表中
	 * @param channel 远程配置的键
	 * @return　true for open false for close
	 */
	private boolean isNotCurrentBuild(String channel){
		// An empty value gives false. "null" in any case gives true, and "all" gives false.
		// Otherwise the value is read as "channel=versionCode" pairs joined by "&". For example,
		// "a=12&b=13" with channel b and version 13 gives false, but with version 14 gives true.
		// Entries without "=" never match.
		String fchannel = RemoteConfig.fetchConfig(channel, "", null, null);

		if (TextUtils.isEmpty(fchannel)) {
			return false;
		}

		if ("null".equals(fchannel.toLowerCase(Locale.getDefault()))) {
			return true;
		}

		if ("all".equals(fchannel.toLowerCase(Locale.getDefault()))) {
			return false;
		}

		String temp [] = fchannel.split("&");
		if (temp != null && temp.length > 0) {
			String str_channels = getChannel() ;
			int str_version = getVersionCode();
			for(String str : temp){
				String str2[] = str.split("=");
				if(str2 != null && str2.length > 1){
					String str_online = str2[0];
					int str_ver = NumberUtils.toInt(str2[1],-1);
					if((str_channels.equals(str_online)) && (str_version == str_ver)){
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Collects the packages of every home-screen activity that can handle a default
	 * ACTION_MAIN/CATEGORY_HOME intent.
	 */
	private List<String> getLauncherPackages(){
		List<String> returnList = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : list)
		{
			returnList.add(resolveInfo.activityInfo.packageName);
			System.out.println(resolveInfo.activityInfo.packageName);
		}
		return returnList;
	}

	private void initExtra() {
	}
	
	/**
	 * Vitamio initialization is skipped when it is already done. Otherwise it loads the raw
	 * "libarm" resource, looked up by name, on a background thread. onPostExecute then shows the
	 * failure toast on the main thread.
	 */
	private void initVitamio() {
		if (!Vitamio.isInitialized(this)) {
			new AsyncTask<Object, Boolean, Boolean>() {

				@Override
				protected void onPreExecute() {
			
				}

				@Override
				protected Boolean doInBackground(Object... params) {
					return initInBackground(params);
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					onInitResult(result);
				}
				
				protected Boolean initInBackground(Object... params){
					return Vitamio.initialize(getInstance(),getResources().getIdentifier("libarm", "raw", getPackageName()));
				}
				
				protected void onInitResult(Boolean isInitialized){
					if (!isInitialized) {
						ToastUtil.show("语音引擎初始化失败，请重启再试~");
					}
				}
			}.execute();
		}
	}

	/**
	 * Basic use needs at least 3000 total credits, which checkAndCountUsage also checks.
	 */
	public boolean hasBasicCredits() {
		return CreditManager.getInstance().totalCredit() >= 3000;
	}

	public boolean hasFullCredits() {
		return CreditManager.getInstance().totalCredit() >= 5000;
	}

	/**
	 * Falls back to 1 when the package lookup fails.
	 */
	public int getVersionCode() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		int versionCode = 1;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Falls back to "" when the package lookup fails.
	 */
	public String getVersionName() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		String versionName = "";
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public String getChannel() {
		return channel;
	}
	
	private void loadChannel(){
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			AppLog.error(e);
			// A failed lookup still leaves a fixed channel, so getChannel is not null afterwards.
			channel = "default_channel_value";
			return;
		}
		
		// Brackets are stripped and the value is trimmed, so "[abc] " becomes "abc".
		channel = appInfo.metaData.getString("UMENG_CHANNEL").replace("[", "").replace("]", "").trim();
		
		AppLog.info("channel=" + channel);
	}
	
	@Override
	public void onMainProcessCreate() {
		startTime = System.currentTimeMillis();
		// The main process uses "app" here, while the service process uses
		// SpiderService.PROCESS_TAG.
		AppConstants.AppInfo.processTag = PROCESS_TAG;
		// The process tag and channel are set before the libraries and tasks below start.
		loadChannel();
		
		ExecutorPool.getInstance().register("ImageLoader_disco", ExecutorFactory.newExecutor(ExecutorFactory.defaultConfig()));
		ImageModule.init(getInstance());
		ServiceAuth.setCredentials("YOUR_APP_KEY", "YOUR_APP_SECRET");
		ServiceAuth.setKey("YOUR_SECOND_APP_KEY");
		AssistantConfig.debug = AppLog.debug;
		DecodeManager.init(getInstance());
		TaskDispatcher.setExecutor(ExecutorPool.getInstance().getExecutor("default"));
		AssistantRuntime.init();
		BaiduHelper.init();
		initVitamio();
		DataService.init();
		// CrashHandler is created only when debug logging is on.
		if (AppLog.debug) {
			new CrashHandler();
		}
		
		// Registers the tasks with ServiceManager in this fixed order, before LaunchService
		// starts.
		ServiceManager.getInstance().register(new OnlineConfigTask());
		ServiceManager.getInstance().register(new BookTask());
		ServiceManager.getInstance().register(new PlayerTask());
		ServiceManager.getInstance().register(new FileTask());
		ServiceManager.getInstance().register(new AppInitTask());
		ServiceManager.getInstance().register(new ResultTask());
		ServiceManager.getInstance().register(new ProcessTask());
		ServiceManager.getInstance().register(new AdTask());

		ShareManager.getInstance(this).addPlatform(new PlatformConfig("qq", "YOUR_QQ_APP_ID"));
		ShareManager.getInstance(this).addPlatform(new PlatformConfig("wechat", "YOUR_WECHAT_APP_ID"));

		LaunchService.start();
		AppLog.info(DeviceInfo.of(MyApplication.getInstance()).toString());

		initExtra();
	}
	
	/**
	 * Each feature switch reads its own remote key through isNotCurrentBuild.
	 */
	public boolean isFeatureOneEnabled() {
		return isNotCurrentBuild(BundleKeys.SwitchKeys.featureOneKey);
	}

	public boolean isFeatureTwoEnabled() {
		return isNotCurrentBuild(BundleKeys.SwitchKeys.featureTwoKey);
	}

	public boolean isFeatureThreeEnabled() {
		return isNotCurrentBuild(BundleKeys.SwitchKeys.featureThreeKey);
	}
	
	/**
	 * Builds the full list of installed package names, then checks whether it contains the given
	 * name.
	 */
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if(packages != null){
			for(int i=0; i<packages.size(); i++){
				String name = packages.get(i).packageName;
				packageNames.add(name);
			}
		}
		return packageNames.contains(packageName);
	}

	/**
	 * Finishes every activity, then finds the main process and its ":core" process by name. The
	 * scan stops once both are found, and a process that is not found leaves its pid at 0. The
	 * core process is killed before the main one, and System.exit ends the caller in any case.
	 */
	public void killAllProcesses() {
		ActivityStack.getInstance().finishAll();

		ApplicationInfo appInfo = this.getApplicationInfo();

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		int count = 0, mainPid = 0, corePid = 0;
		for (int i = 0; i < infoList.size() && 2 != count; i++) {
			RunningAppProcessInfo appProcess = infoList.get(i);
			if (appProcess.processName.equals(appInfo.processName)) {
				mainPid = appProcess.pid;
				count++;
			} else if (appProcess.processName.equals(appInfo.processName
					+ ":core")) {
				corePid = appProcess.pid;
				count++;
			}
		}

		AppLog.info(">>>>>>>main_pid=" + mainPid + ">>>>>>>>>>server_pid=" + corePid);

		Process.killProcess(corePid);
		Process.killProcess(mainPid);
		System.exit(0);
	}

	/**
	 * With basic credits this always returns true. Otherwise the stored "fuc" count allows use
	 * while it is 10 or less, and it is incremented only when count is true. Starting from 0,
	 * eleven counting calls return true and raise the count to 11, and later calls return false.
	 */
	public boolean checkAndCountUsage(boolean count){
		if (hasBasicCredits()){
			return true;
		}else{
			int c = SettingsStore.getInt("fuc",0);
			if(10 >= c){
				if(count){
					SettingsStore.putInt("fuc",c+1);
				}
				return true;
			}else {
				return false;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The instance is set before ProcessLauncher runs, so the process callbacks can already
		// use getInstance().
		instance = this;
		ProcessLauncher.getInstance().attach(this);
		ProcessLauncher.getInstance().launch();
	}
	
	@Override
	public void onShowDialog(boolean showDialog) {
	}

	@Override
	public void onServiceProcessCreate() {
		// The service process only switches the tag and skips the main-process setup.
		AppConstants.AppInfo.processTag = SpiderService.PROCESS_TAG;
	}

	@Override
	public String getServiceClassName() {
		return AppConstants.SpiderServiceInfo.spiderServiceClass;
	}

	@Override
	public boolean isServiceEnabled() {
		return AppConstants.SpiderServiceInfo.spiderServiceEnabled;
	}

	/**
	 * Compares the package of the top activity in the top running task with the home-screen
	 * packages. It returns false when no home app resolves.
	 */
	public boolean isLauncherInForeground(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		//获取正在前台运行的activity信息
		List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		List<String> launcherPackages = getLauncherPackages();
		if(launcherPackages != null && launcherPackages.size() > 0){
			return launcherPackages.contains(runningTasks.get(0).topActivity.getPackageName()) ;
		}
		return false;
	}

	public void openAppStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The intent is started from the Application context rather than an Activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		// The intent is limited to one store package only when it is installed; otherwise the
		// system picks a handler.
		if (isPackageInstalled("com.qihoo.appstore")) {
			intent.setPackage("com.qihoo.appstore");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			// A failed launch, such as when no app handles the market URI, is only logged.
			AppLog.error(e);
		}
	}

}

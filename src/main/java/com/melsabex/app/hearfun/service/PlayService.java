/*
 * Plays book chapters as a foreground service driven by startService intents whose integer command
 * under IntentExtras.whatKey is dispatched in handleIntent to playback, chapter navigation, stop,
 * a timed exit and a chapter countdown. To find audio, play tries a non-empty local file, then the
 * entity's online URL, then a spider lookup whose reply comes back through onTaskResult. A player
 * error hands the online URL to DecodeManager, and the decoded file is played from
 * onDecodeFinished. One AudioView in a floating window is driven by either a big or a small
 * controller, which onEventHanppend swaps, while a notification under id 1988 mirrors the title
 * and play state. The nested handler keeps time for the sleep timer by sending tick intents back
 * to this service, and state changes go out as playMessage tasks through sendTask.
 */
package com.melsabex.app.hearfun.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RemoteViews;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.broadcastreceiver.MediaButtonReceiver;
import com.melsabex.app.hearfun.config.AppConstants.ApiConstants.ApiMethods;
import com.melsabex.app.hearfun.config.AppConstants.AppInfo;
import com.melsabex.app.hearfun.config.AppConstants.IntentExtras;
import com.melsabex.app.hearfun.config.AppConstants.Modules.ModuleIds;
import com.melsabex.app.hearfun.config.AppConstants.Paths;
import com.melsabex.app.hearfun.config.AppConstants.TypeCodes;
import com.melsabex.app.hearfun.config.AppConstants.PlayerSettings;
import com.melsabex.app.hearfun.config.AppConstants.TaskGroups.TaskNames;
import com.melsabex.app.hearfun.config.AppConstants.UrlPrefixes;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.task.BookTask;
import com.melsabex.app.hearfun.task.PlayerTask;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.FavoriteManager;
import com.melsabex.app.hearfun.manager.PlayControl;
import com.melsabex.app.hearfun.manager.PlaybackFlags;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.app.hearfun.view.FloatWindow;
import com.melsabex.app.hearfun.view.player.BigPlayerView;
import com.melsabex.app.hearfun.view.player.SmallPlayerView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.download.DecodeTask;
import com.melsabex.assistant.download.ServiceIdentity;
import com.melsabex.assistant.imageloader.core.ImageLoaderSetup;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ContextHolder;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.android.kit.floatwindow.FloatWindowManager;
import org.ixrotor.common.util.FileUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.AudioView;
import io.vov.vitamio.widget.TAudioController;

import java.io.File;

/**
 * Acts as its own listener for media-player completion and errors, for controller view events and
 * for task and decode results, so every callback works on the same playEntity and controller
 * fields.
 */
public class PlayService extends Service implements ServiceIdentity, TaskListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, TAudioController.TAudioControllerEventCallBack {

    /**
     * Action carried by every intent handleIntent accepts, including the ticks sent by
     * PlaybackHandler and the notification's play/pause button; intents with any other action are
     * ignored.
     */
    public static String ACTION_PLAY_SERVICE = "com.mfday.but.persist.hearfun.service.playservice";
    /**
     * Stored into AppInfo.processTag in onCreate and passed as the first parameter of most
     * playMessage tasks this service sends.
     */
    public static String PROCESS_TAG = "play_process";

    /**
     * Book and chapter now playing, null until the first play command; controller events,
     * notification intents and decode callbacks read it directly, so it must be set before they
     * arrive.
     */
    private PlayEntity playEntity;
    private SmallPlayerView smallController;
    private BigPlayerView bigController;
    /**
     * Single playback view shared by both controllers; setAudioController attaches whichever one
     * is current.
     */
    private AudioView audioView;
    /**
     * Always one of bigController or smallController; identity checks against those two fields
     * decide the window width and whether a cover is shown.
     */
    private TAudioController audioController;
    private FloatWindow windowController;
    /**
     * 524288 bytes (512 KiB) for http or https sources, 0 for local files, set in playUrl.
     */
    private int bufferSize;
    /**
     * Seek target for the next started source, taken from a newly passed entity in play and zeroed
     * by playUrl after seeking, so it applies to one start only.
     */
    private long savedPosition;
    /**
     * True from onCreate until onDestroy's cleanup; onDestroy skips cleanup when it is false.
     */
    private boolean created;
    /**
     * Timer length and time counted so far, both in the units of the handler's tick interval; the
     * timer fires once sleepElapsed reaches sleepTotal.
     */
    private int sleepTotal;
    private int sleepElapsed;
    /**
     * Last play state from a playStateChanged event, 1 playing and 0 otherwise; starts at 0 so the
     * position is persisted only when the state flips.
     */
    private int lastShowState;
    /**
     * Chapters still to finish before the countdown pauses playback; set by command 224 and
     * decremented in onCompletion.
     */
    private int chaptersLeft;
    /**
     * Guards that make a repeated start command leave a running timer or countdown untouched.
     */
    private boolean sleepTimerOn = false;
    private boolean chapterCountdownOn = false;
    private PlaybackHandler handler;

    private ComponentName mediaButtonReceiver;
    private AudioManager audioManager;
    /**
     * startId of the latest onStartCommand, used by stopSelf when command 221 asks the service to
     * end.
     */
    private int startId;

    /**
     * Built on the first play and reused afterwards; its RemoteViews are edited in place and
     * re-posted under id 1988.
     */
    private Notification notification;

    /**
     * Order matters: listeners are registered before any task or decode result can arrive, and
     * both controllers are attached to the same AudioView before the big one becomes current with
     * the small one's view hidden.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.processTag = PROCESS_TAG;
        created = true;
        ImageLoaderSetup.init(this);
        ImageLoaderSetup.configure(RemoteConfig.getBaiduPcsToken());
        ImageLoaderConfig.rootPath = Paths.imageDir;
        // Registered as a TaskListener here; onDestroy unregisters it and then clears the whole
        // registry.
        ListenerRegistry.getInstance(ContextHolder.getContext()).register(this);
        EventBus.getInstance().addTask(new PlayerTask());
        EventBus.getInstance().addTask(new BookTask());
        DecodeManager.getInstance(MyApplication.getInstance()).register(this);
        smallController = new SmallPlayerView(this);
        bigController = new BigPlayerView(this);

        bigController.setEventListener(this);
        smallController.setEventListener(this);
        audioView = new AudioView(this);
        bigController.setParentView(audioView);
        smallController.setParentView(audioView);
        // The small controller stays hidden until a showSmallPlayer event swaps it in.
        smallController.getPlayView().setVisibility(View.GONE);
        audioController = bigController;
        audioView.setAudioController(audioController);
        // Errors fall back to decoding the online URL, and completion drives the chapter countdown
        // and auto-play.
        audioView.setOnErrorListener(this);
        audioView.setOnCompletionListener(this);
        windowController = new FloatWindow(this);
        this.bufferSize = 0;
        this.savedPosition = 0;

        AppLog.debug("register");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
        // Hardware media buttons are routed to MediaButtonReceiver until onDestroy unregisters it.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        handler = new PlaybackHandler(this);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("onDestroy");
        // Because cleanup sets created to false, a second onDestroy skips straight to the
        // superclass call.
        if (!isRunning()) {
            super.onDestroy();
            return;
        }
        ListenerRegistry.getInstance(ContextHolder.getContext()).unregister(this);
        ListenerRegistry.getInstance(ContextHolder.getContext()).clear();
        DecodeManager.getInstance(MyApplication.getInstance()).unregister(this);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        // The sleep-timer tick loop is stopped before the players are released.
        resetHandler();
        releasePlayers();
        created = false;
        super.onDestroy();
    }

    /**
     * Sleep-timer clock on the thread that created it: what 1 starts counting, what 2 is a tick
     * that posts command 222 to the service and schedules the next tick after arg2 milliseconds,
     * and what 3 stops counting. arg1 carries the total and arg2 the interval, copied unchanged
     * into each new tick.
     */
    static class PlaybackHandler extends Handler {

        /**
         * Stops a second start message from spawning a parallel chain of ticks; cleared by what 3.
         */
        boolean mCountingDown = false;
        Context mContext;

        PlaybackHandler(Context context) {
            super();
            mContext = context;
        }

        // asks the service to advance the sleep timer by one tick
        void sendTick(Message message) {
            // The interval travels as data1Key, which case 222 adds to sleepElapsed, so each tick
            // counts one interval.
            Intent intent = new Intent(ACTION_PLAY_SERVICE);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            intent.putExtra(IntentExtras.whatKey, 222);
            intent.putExtra(IntentExtras.dataKey, message.arg1);
            intent.putExtra(IntentExtras.data1Key, message.arg2);
            mContext.startService(intent);
        }

        /**
         * Copies arg1 and arg2 into a fresh Message because the Looper recycles the handled one
         * after handleMessage returns; a delay of 0 or less sends it at once.
         */
        void scheduleTick(Message message, long delay) {
            Message next = Message.obtain();
            next.what = 2;
            next.arg1 = message.arg1;
            next.arg2 = message.arg2;
            if (delay > 0) {
                sendMessageDelayed(next, delay);
                return;
            }
            sendMessage(next);
        }

        @Override
        public void handleMessage(Message message) {
            if (1 == message.what) {
                if (!mCountingDown) {
                    mCountingDown = true;
                    // The first tick is sent at once, so counting starts one interval ahead: with
                    // total 3000 and interval 1000, ticks at 0, 1000 and 2000 ms bring
                    // sleepElapsed to 1000, 2000 and 3000, and the third tick fires the timer.
                    scheduleTick(message, 0);
                }
            } else if (3 == message.what) {
                mCountingDown = false;
                // Dropping queued ticks matters for a quick stop and restart: a tick still queued
                // would otherwise see the flag set again and run beside the new chain.
                removeMessages(2);
            } else if (2 == message.what) {
                if (mCountingDown == true) {
                    sendTick(message);
                    scheduleTick(message, message.arg2);
                }
            }
        }
    }

    @Override
    public String getServiceName() {
        return this.getClass().getName();
    }

    @Override
    public int getModuleId() {
        return ModuleIds.playService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        this.startId = startId;
        handleIntent(data);
        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed, so that command runs again after a restart.
        return START_REDELIVER_INTENT;
    }

    /**
     * Codes 146 to 152 control playback and return at once, while 220 to 225 drive the sleep timer
     * and chapter countdown and report back through playMessage tasks; a null intent, another
     * action or an unknown code does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY_SERVICE.equals(action)) {
                int what = intent.getIntExtra(IntentExtras.whatKey, -1);
                switch (what) {
                    case 148:// toggle pause
                        togglePause();
                        return;
                    case 149:
                        playPreviousChapter();
                        return;
                    case 150:
                        playNextChapter();
                        return;
                    case 151:
                        stopPlayback();
                        return;
                    case 152:
                        // The entity is unparcelled from the intent, so it is a different object
                        // from playEntity and play treats it as a new selection with its own
                        // stored position.
                        PlayEntity data = intent.getParcelableExtra(IntentExtras.dataKey);
                        play(data);
                        return;
                    case 146:
                        pausePlayback();
                        return;
                    case 147:
                        resumePlayback();
                        return;
                    case 224:
                        // A start while the countdown already runs keeps the current count and
                        // only reports it again with 204.
                        if (!chapterCountdownOn) {
                            chapterCountdownOn = true;
                            chaptersLeft = intent.getIntExtra(IntentExtras.dataKey, 0);
                        }
                        sendTask(TaskNames.playMessage, 17, 1, 204, PROCESS_TAG, chaptersLeft);
                        break;
                    case 225:
                        chapterCountdownOn = false;
                        chaptersLeft = 0;
                        // 205 carries 1 when either sleep feature is still active; here the
                        // countdown is off, so it reflects only the sleep timer.
                        sendTask(TaskNames.playMessage, 17, 1, 205, PROCESS_TAG, chapterCountdownOn || sleepTimerOn ? 1 : 0);
                        break;
                    case 222:
                        // Ticks arriving while the timer is off are ignored. With total 60000 and
                        // interval 1000 the first tick reports 59000 remaining; when sleepElapsed
                        // reaches 60000 playback is paused, the timer flag cleared and the tick
                        // loop stopped.
                        if(sleepTimerOn) {
                            sleepElapsed += intent.getIntExtra(IntentExtras.data1Key, 1);
                            sendTask(TaskNames.playMessage, 17, 1, 203, PROCESS_TAG, sleepTotal - sleepElapsed);
                            if(sleepTotal <= sleepElapsed) {
                                ToastUtil.show("定时退出时间到");
                                PlayControl.pausePlayback();
                                sleepTimerOn = false;
                                resetHandler();
                                return;
                            }
                        }
                        break;
                    case 223:
                        // A new length restarts the count from zero, but only while the timer
                        // runs; with the timer off the command does nothing.
                        if(sleepTimerOn) {
                            sleepTotal = intent.getIntExtra(IntentExtras.dataKey, 0);
                            sleepElapsed = 0;
                        }
                        break;
                    case 220:
                        // dataKey gives the total and data1Key the tick interval (default 1),
                        // which the handler uses as its delay in milliseconds; a start while the
                        // timer runs is ignored.
                        if (!sleepTimerOn) {
                            sleepTimerOn = true;
                            sleepTotal = intent.getIntExtra(IntentExtras.dataKey, 0);
                            sendPlayerMessage(intent.getIntExtra(IntentExtras.data1Key, 1), sleepTotal);
                            sleepElapsed = 0;
                        }
                        break;
                    case 221:
                        // All timer state and the tick loop are cleared; with dataKey true the
                        // service also ends itself through stopSelf with the startId of this same
                        // command.
                        sleepTimerOn = false;
                        sleepTotal = 0;
                        sleepElapsed = 0;
                        resetHandler();
                        sendTask(TaskNames.playMessage, 17, 1, 205, PROCESS_TAG, chapterCountdownOn || sleepTimerOn ? 1 : 0);
                        if (intent.getBooleanExtra(IntentExtras.dataKey, false)) {
                            stopSelf(startId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Picks the first usable source: the stored local path or the expected save path if that file
     * is non-empty, then the online URL, then a spider task 102 whose reply is played in
     * onTaskResult. A null entity does nothing.
     */
    private void play(PlayEntity entity) {
        if (entity == null) {
            return;
        }
        boolean usesExpectedPath = false;
        // A different object saves the outgoing entity's position, reports 201 and takes the new
        // entity's stored time as the seek target; the same object, as chapter navigation passes,
        // leaves savedPosition untouched.
        if (playEntity != entity) {
            savedPosition = entity.getCurTime();
            if (playEntity != null) {
                playEntity.setCurTime(audioView.getCurrentPosition());
                playEntity.persist();
                sendTask(TaskNames.playMessage, 17, 1, 201);
            }
            playEntity = entity;
        }
        // The view and foreground notification appear before a source is found, so status text
        // shows even while an address is being fetched.
        prepareAudioView();
        startForegroundNotification();
        String path = playEntity.getCurPlayUrlLocal();
        if (TextUtils.isEmpty(path)) {
            path = Chapter.getLocalSavePath(playEntity.getCurBookName(),
                    playEntity.getCurChapter().getName(),
                    playEntity.getCurChapter().getDetailUrl());
            // The expected path is written to the entity only after the file proves non-empty.
            usesExpectedPath = true;
        }
        File downloadOverFile = new File(path);
        if (downloadOverFile.exists()) {
            if (downloadOverFile.length() > 0) {
                if (usesExpectedPath) {
                    playEntity.setCurPlayUrlLocal(path);
                }
                playUrl(path);
                return;
            } else {
                // A zero-length file is deleted and the online sources are tried next.
                FileUtils.delete(new File(path), false);
            }
        }
        if (StringUtils.isNotEmpty(entity.getCurPlayUrlOnline())) {
            playUrl(entity.getCurPlayUrlOnline());
        } else {
            // Without any address the controller is disabled and shows a fetching message until
            // onTaskResult handles spider reply 102.
            updatePlayInfo();
            audioController.setEnabled(false);
            audioController.setPlayInfo(null, "(正在获取播放地址...)");
            sendTask(TaskNames.spider, 17, 1, 102, entity.getCurChapter().getDetailUrl(), ApiMethods.chapterDownloadUrlMethod);

        }
    }

    /**
     * Re-posting under id 1988 replaces the foreground notification; nothing happens before
     * startForegroundNotification has built it, and the content intent is rebuilt so it points at
     * the current chapter.
     */
    private void updateNotificationText(String text) {
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notification.contentView.setTextViewText(R.id.notification_content, text);

            notification.contentIntent = PendingIntent.getService(this, 0, createContentIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(1988, notification);
        }
    }

    /**
     * Sends playMessage 206 with a display type, a text and a show count; the callers here pass
     * small, big or show_audio_view with a count of 1.
     */
    private void sendPlayInfo(String type, String info, int lastShowCount) {
        sendTask(TaskNames.playMessage, 17, 1, 206, PROCESS_TAG, type, info, lastShowCount);
    }

    /**
     * Swaps the button icon between pause and play to match isPlaying and re-posts the
     * notification; does nothing before the first play built it.
     */
    private void updateNotificationState(boolean isPlaying) {
        if (notification != null) {
            if (isPlaying) {
                notification.contentView.setImageViewResource(R.id.notification_control_btn,
                        io.vov.vitamio.R.drawable.mediacontroller_pause);
            } else {
                notification.contentView.setImageViewResource(R.id.notification_control_btn,
                        io.vov.vitamio.R.drawable.mediacontroller_play);
            }
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notification.contentIntent = PendingIntent.getService(this, 0, createContentIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationManager.notify(1988, notification);
        }
    }

    /**
     * Absolute local paths get the file prefix, http and https sources get the 512 KiB buffer, a
     * pending savedPosition is applied once, and the entity is persisted and announced with
     * playMessage 200 carrying chapter index and book URI. An empty path does nothing.
     */
    private void playUrl(String path) {
         if (StringUtils.isNotEmpty(path)) {

            if (path.startsWith("/")) {// 本地资源
                path = UrlPrefixes.FilePrefix + path;
            }
            updatePlayInfo();

            if (path.startsWith("http:") || path.startsWith("https:")) {
                bufferSize = 524288;
            } else {
                bufferSize = 0;
            }
            audioView.setBufferSize(bufferSize);
            audioView.setAudioPath(path);

            // After seeking, savedPosition is zeroed, so a later playUrl, such as after decoding,
            // starts from the beginning unless play set a new position.
            if (savedPosition > 0) {
                audioView.seekTo(savedPosition);
                savedPosition = 0;
            }
            audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());

            // The first http or https address played, such as a spider result, is kept as the
            // online URL that decodeOnlineUrl later needs.
            if (TextUtils.isEmpty(playEntity.getCurPlayUrlOnline()) && (path.startsWith("http:") || path.startsWith("https:"))) {
                playEntity.setCurPlayUrlOnline(path);
            }

            playEntity.persist();

            sendTask(TaskNames.playMessage, 17, 1, 200, playEntity.getCurChapterIndex(),
                    playEntity.getCurBookDetailUri());
        }
    }

    /**
     * Order matters: the position is read before releasePlayers destroys the audio view, and the
     * notification goes after the players' stop has updated it.
     */
    private void stopPlayback() {
        if (playEntity != null) {
            // Chapter index -1 in message 200 marks that playback of this book has stopped.
            sendTask(TaskNames.playMessage, 17, 1, 200, -1, playEntity.getCurBookDetailUri());
        }
        if (playEntity != null) {
            if (audioView != null) {
                playEntity.setCurTime(audioView.getCurrentPosition());
            }
            playEntity.persist();
        }
        releasePlayers();
        stopForegroundNotification();
        PlaybackFlags.set(true);
    }

    /**
     * Builds the notification once with title, icon and a button that sends command 148 back to
     * this service; later calls only refresh the content intent before startForeground posts it
     * under id 1988.
     */
    private void startForegroundNotification() {
        if (notification == null) {
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notifaction_text_layout);

            view.setTextViewText(R.id.notification_title, getString(R.string.app_name));

            // set image
            view.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);

            PendingIntent pControl = PendingIntent.getService(this, 0, createControlIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notification_control_btn, pControl);
            Notification n = new Notification();
            n.icon = R.mipmap.ic_launcher;
            n.tickerText = getString(R.string.app_name);
            n.when = System.currentTimeMillis();
            n.contentView = view;

            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the existing
            // PendingIntent; the control button's intent has a different action, so the two stay
            // separate.
            n.contentIntent = PendingIntent.getService(this, 0, createContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            notification = n;
        } else {
            notification.contentIntent = PendingIntent.getService(this, 0, createContentIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        this.startForeground(1988, notification);
    }

    /**
     * The explicit cancel also clears a notification re-posted through notify; the Notification
     * object is kept, so the next play reuses it.
     */
    private void stopForegroundNotification() {
        this.stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1988);
    }

    /**
     * Sends what 3 so the handler stops counting and drops queued ticks; with no timer running it
     * only clears the handler's flag.
     */
    private void resetHandler() {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Packs total into arg1 and interval into arg2, the layout the handler copies into every tick.
     */
    private void sendPlayerMessage(int interval, int total) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = total;
            message.arg2 = interval;
            handler.sendMessage(message);

        }
    }

    /**
     * Looks up chapter index + 1 in ChapterDownloadManager; if found it replays the current entity
     * object with that chapter, otherwise asks the spider with code 103, whose JSON chapter reply
     * onTaskResult plays. Without a current entity it does nothing.
     */
    private void playNextChapter() {
        if (playEntity == null) {
            return;
        }
        audioController.setPlayInfo(null, "(正在获取下一章地址...)");
        Chapter chapter = ChapterDownloadManager.getInstance().findChapter(playEntity.getCurBookDetailUri(),
                playEntity.getCurChapterIndex() + 1);
        if (chapter != null) {
            playEntity.setCurChapter(chapter);
            play(playEntity);
        } else {
            sendTask(TaskNames.spider, 17, 1, 103, playEntity.getCurBookDetailUri(),
                    playEntity.getCurChapterIndex());
        }
    }

    /**
     * Same as playNextChapter with index - 1 and spider code 104.
     */
    private void playPreviousChapter() {
        if (playEntity == null) {
            return;
        }
        audioController.setPlayInfo(null, "(正在获取上一章地址...)");
        Chapter chapter = ChapterDownloadManager.getInstance().findChapter(playEntity.getCurBookDetailUri(),
                playEntity.getCurChapterIndex() - 1);
        if (chapter != null) {
            playEntity.setCurChapter(chapter);
            play(playEntity);
        } else {
            sendTask(TaskNames.spider, 17, 1, 104, playEntity.getCurBookDetailUri(),
                    playEntity.getCurChapterIndex());
        }
    }

    /**
     * Formats the book name followed by the chapter name in brackets, with a fallback label when
     * the chapter is null, and shows it in both the controller and the notification.
     */
    private void updatePlayInfo() {
        if (playEntity != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(playEntity.getCurBookName());
            sb.append("[");
            sb.append(playEntity.getCurChapter() != null ? playEntity.getCurChapter().getName() : "未知章节");
            sb.append("]");
            String info = sb.toString();
            audioController.setPlayInfo(info, null);
            updateNotificationText("正在播放:" + info);
        }
    }

    /**
     * Sizes the floating window full width for the big controller and wrap-content for the small
     * one; without overlay permission it requests it and sends a show_audio_view message
     * explaining how to allow floating windows.
     */
    private void prepareAudioView() {
        audioView.requestFocus();
        if (audioController == smallController) {
            smallController.showCover(getClass().getName(), null, playEntity.getCurBookDetailUri());
        }
        windowController.showViewWithSize(audioView, audioController == bigController ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!FloatWindowManager.getInstance(MyApplication.getInstance()).hasPermission()) {
            FloatWindowManager.getInstance(MyApplication.getInstance()).requestPermission();
            sendPlayInfo(
                    "show_audio_view",
                    "请先允许应用获取浮窗权限。"
                            + "如果您的手机为小米手机：设置->应用管理->"
                            + getString(R.string.app_name)
                            + "->权限管理->允许“显示悬浮窗”；华为系列手机（EMUI系统）：手机管家—>悬浮窗管理—>" + getString(R.string.app_name) + "，选择允许即可",
                    1);
        }
    }

    /**
     * The references are kept after destroy, so a later call repeats the work whenever audioView
     * is non-null.
     */
    private void releasePlayers() {
        if (audioView != null) {
            if (windowController != null) {
                windowController.removeFloatView();
            }
            bigController.stop();
            smallController.stop();
            audioView.destroy();
        }
    }

    /**
     * This and the two methods below delegate to whichever controller is current, so the big or
     * small player handles the command alike.
     */
    private void togglePause() {
        if (audioController != null) {
            audioController.doPauseResume();
        }
    }

    private void pausePlayback() {
        if (audioController != null) {
            audioController.doPause();
        }
    }

    private void resumePlayback() {
        if (audioController != null) {
            audioController.doResume();
        }
    }

    /**
     * Called from onError: for an http or https online URL it points the entity's local path at
     * the expected save path and asks DecodeManager to decode into it, then onDecodeFinished plays
     * that file and onDecodeError clears the path; any other URL only shows a retry message.
     */
    private void decodeOnlineUrl() {
        String onlineUrl = playEntity.getCurPlayUrlOnline();
        if (StringUtils.isNotEmpty(onlineUrl) && (onlineUrl.startsWith(UrlPrefixes.httpPrefix) || onlineUrl.startsWith(UrlPrefixes.httpsPrefix))) {
            audioController.setPlayInfo(null, "(正在深度解码...)");
            DecodeTask task = new DecodeTask(DecodeTask.DEFAULT_TYPE, playEntity.getCurChapter().getDetailUrl(), true);
            String localUrl = Chapter.getLocalSavePath(playEntity.getCurBookName(),
                    playEntity.getCurChapter().getName(),
                    playEntity.getCurChapter().getDetailUrl());
            playEntity.setCurPlayUrlLocal(localUrl);
            DecodeManager.getInstance(MyApplication.getInstance())
                    .decode(onlineUrl, localUrl, getModuleId(), new DecodeTask[]{task});
        } else {
            audioController.setPlayInfo(null, "(解码器抽风了，请重新点击此章节播放)");
        }
    }

    /**
     * Intent for JumpService that opens the playing book at its current chapter; needs a non-null
     * playEntity and is rebuilt on each notification update so its extras stay current.
     */
    private Intent createContentIntent() {
        String bookDetailUrl = playEntity.getCurBookDetailUri();
        String bookName = playEntity.getCurBookName();
        int currentChapterIndex = playEntity.getCurChapterIndex();
        Intent intent = new Intent(JumpService.persistAction);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(IntentExtras.whatKey, IntentExtras.whatOpenPlayingBook);
        intent.putExtra(IntentExtras.dataKey, currentChapterIndex);
        intent.putExtra(IntentExtras.data1Key, bookDetailUrl);
        intent.putExtra(IntentExtras.data2Key, bookName);
        return intent;
    }

    /**
     * Notification button intent: command 148 toggles pause in handleIntent.
     */
    private Intent createControlIntent() {
        Intent intent = new Intent(ACTION_PLAY_SERVICE);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(IntentExtras.whatKey, 148);
        return intent;
    }

    @Override
    public void onDecodeProgress(int taskId, int total, int done, Object netData) {
        // Integer percent, truncated: 3 of 8 gives 37. A total of 0 throws
        // ArithmeticException.
        int progress = (done * 100) / total;
        StringBuilder sb = new StringBuilder();
        sb.append("(正在深度解码...");
        sb.append(progress);
        sb.append("%");
        sb.append(")");
        audioController.setPlayInfo(null, sb.toString());
    }

    @Override
    public void onDecodeError(int id, int moduleId, String url, Object netData) {
        // Clears the path set by decodeOnlineUrl and shows the failure; no retry is started.
        playEntity.setCurPlayUrlLocal(null);
        audioController.setPlayInfo(null, "(解码失败！)");
    }

    @Override
    public void onDecodeStarted(int taskId, Object data) {

    }

    @Override
    public void onDecodeFinished(int id, Object url, Object netData) {
        // Plays the local path decodeOnlineUrl stored before starting the decode.
        playUrl(playEntity.getCurPlayUrlLocal());
    }

    @Override
    public void onTaskResult(Task task) {
        if (TaskNames.spider.equals(task.getTaskName())) {
            if (102 == task.getWhat()) {
                if (1 == task.getState()) {
                    playUrl(task.getText());
                } else {
                    audioController.setPlayInfo(null, "(资源获取失败！)");
                    audioController.setEnabled(false);
                }
            } else if (104 == task.getWhat() || 103 == task.getWhat()) {
                if (1 == task.getState()) {
                    // A reply that parses to null is ignored and leaves the status text as it was.
                    Chapter chapter = GsonProvider.getInstance().fromJson(task.getText(),
                            Chapter.class);
                    if (chapter != null) {
                        playEntity.setCurChapter(chapter);
                        play(playEntity);
                    }
                } else {
                    audioController.setPlayInfo(null, "(资源获取失败！)");
                }
            }
        }
        if (TaskNames.playMessage.equals(task.getTaskName())) {
            if (202 == task.getWhat()) {
                if (audioController == bigController) {
                    audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());
                }
            } else if( 205 == task.getWhat()) {
                sendTask(TaskNames.playMessage, 17, 1, 205, PROCESS_TAG, chapterCountdownOn || sleepTimerOn ? 1 : 0);
            }
        }
    }

    @Override
    public void onEventHanppend(int eventType, Object... args) {
        if (TypeCodes.showSmallPlayer == eventType) {
            sendPlayInfo("small", "您可以通过长按播放器拖动，拖动到屏幕中心位置即可展开哦~", 1);
            // Switching stops the outgoing controller, hides its view, attaches the other one to
            // the same AudioView, then moves the window to the origin with the matching width.
            audioController.stop();
            audioController.getPlayView().setVisibility(View.GONE);
            smallController.showCover(getClass().getName(), null, playEntity.getCurBookDetailUri());
            audioController = smallController;
            audioController.getPlayView().setVisibility(View.VISIBLE);
            audioView.setAudioController(audioController);
            windowController.setPosition(0, 0, false, true);
            windowController.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (TypeCodes.showBigPlayer == eventType) {
            sendPlayInfo("big",
                    "您可以按住左下角拖动播放器，如果想收缩为小播放器按右边的按钮；如果想退出播放按左边的按钮哦~", 1);
            audioController.stop();
            audioController.getPlayView().setVisibility(View.GONE);
            audioController = bigController;
            audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());
            audioController.getPlayView().setVisibility(View.VISIBLE);
            audioView.setAudioController(audioController);
            updatePlayInfo();
            windowController.setPosition(0, 0, false, true);
            windowController.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else if (TypeCodes.dragSmallPlayer == eventType) {
            int x = (Integer) args[0];
            int y = (Integer) args[1];
            AppLog.debug("===x=" + x + "==y=" + y);
            windowController.setPosition(x, -y, true, true);
        } else if (TypeCodes.playNext == eventType) {
            playNextChapter();
        } else if (TypeCodes.playPrevious == eventType) {
            playPreviousChapter();
        } else if (TypeCodes.openBookDetail == eventType) {
            startService(createContentIntent());
        } else if (TypeCodes.playStateChanged == eventType) {
            // args[0] is the playing flag, mapped to 1 or 0: with lastShowState 0, a true event
            // persists the position and stores 1, while a repeated true only refreshes the
            // notification icon.
            final int type = (Boolean) args[0] ? 1 : 0;
            if (lastShowState != type && isRunning()) {
                playEntity.setCurTime(audioView.getCurrentPosition());
                playEntity.persist();
                lastShowState = type;
            }
            updateNotificationState(type == 1);
        } else if (TypeCodes.addFavorite == eventType) {
            FavoriteManager.getInstance().addFavoriteByUrl(playEntity.getCurBookDetailUri(), playEntity.getCurBookName());
            ToastUtil.show("您已经收藏《" + playEntity.getCurBookName() + "》");
            sendTask(TaskNames.playMessage, 17, 1, 202, PROCESS_TAG);
        } else if (TypeCodes.removeFavorite == eventType) {
            FavoriteManager.getInstance().removeFavoriteByUrl(playEntity.getCurBookDetailUri());
            ToastUtil.show("您已经取消收藏《" + playEntity.getCurBookName() + "》");
            sendTask(TaskNames.playMessage, 17, 1, 202, PROCESS_TAG);
        }

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        decodeOnlineUrl();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        boolean autoPlay = SettingsStore.getBoolean(PlayerSettings.autoPlayKey, PlayerSettings.autoPlayDefault);
        if (audioView.isRealComplete()) {
            if (chapterCountdownOn) {
                chaptersLeft--;
                if (chaptersLeft <= 0) {
                    PlayControl.pausePlayback();
                    autoPlay = false;
                    chapterCountdownOn = false;
                }
                sendTask(TaskNames.playMessage, 17, 1, 204, PROCESS_TAG, chaptersLeft);
            }
            if (autoPlay) {
                playNextChapter();
            }
        }
    }

    public boolean isRunning() {
        return created;
    }

    /**
     * Posts a task on the EventBus under this class's name; every call here passes source 17 and
     * process mode 1, and the int parameter named taskName carries the message code such as 102 or
     * 200 to 206.
     */
    public void sendTask(String taskGroup, int source, int processMode, int taskName, Object... params) {
        EventBus.getInstance().sendTask(taskGroup, getClass().getName(), source, processMode, taskName, params);
    }
}

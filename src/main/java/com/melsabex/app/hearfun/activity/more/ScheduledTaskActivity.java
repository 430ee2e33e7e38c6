/*
 * Lets the user stop playback automatically after a chosen time or after a chosen number of
 * chapters. The switch sets a process-wide flag that shows or hides the two mode radios, and
 * checking a radio starts the matching countdown in PlaybackFlags. Clicking a radio that is
 * checked opens a wheel picker over the options loaded from asset JSON. The chosen value, the mode
 * and the stored settings are shared between the pickers and the check listener. Task results then
 * update the radio labels with what remains, or turn the switch off when nothing remains.
 */
package com.melsabex.app.hearfun.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.SettingsStore;
import com.melsabex.app.hearfun.domain.others.ScheduleTask;
import com.melsabex.app.hearfun.manager.PlaybackFlags;
import com.melsabex.app.hearfun.support.DataCache;
import com.melsabex.app.hearfun.util.TimeFormatter;
import com.melsabex.app.hearfun.view.MyRadioButton;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.view.widget.wheel.adapter.ArrayWheelAdapter;
import com.melsabex.view.widget.wheelview.WheelView;
import com.mfday.but.persist.hearfun.R;

import java.util.Map;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.common.util.ScreenInfo;

public class ScheduledTaskActivity extends CommonTitleActivity
        implements CompoundButton.OnCheckedChangeListener {
    private Switch exitSwitch;
    private RadioGroup exitRadioGroup;
    private MyRadioButton timeRadioButton, chapterRadioButton;
    /**
     * These hold the value field of the chosen ScheduleTask, not its position in the array;
     * findTaskIndex converts back to a position for the wheel.
     */
    private int selectedTime, selectedChapter;
    /**
     * 0 means the time mode and 1 means the chapter mode; updateRadioState checks neither radio
     * for any other value.
     */
    private int scheduleMode;
    /**
     * Both paths also serve as DataCache keys in initViews, so every screen that uses them shares
     * one loaded array.
     */
    private static String timeConfigPath = AppConstants.UriPrefixes.assetsPrefix
            + "scheduled_task_config/schedule_time.json";
    private static String chapterConfigPath = AppConstants.UriPrefixes.assetsPrefix
            + "scheduled_task_config/schedule_chapter.json";
    private ScheduleTask[] timeTasks;
    private ScheduleTask[] chapterTasks;

    /**
     * NEW_TASK lets a non-Activity context start this screen; together with MULTIPLE_TASK it opens
     * the screen in a new task even if one already exists.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScheduledTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scheduled_task_layout;
    }

    // Index of the task holding the given value, or tasks.length if none matches
    private int findTaskIndex(ScheduleTask[] tasks, int value) {
        int index = 0;
        // A null array or a value of zero or less yields 0, so the wheel starts on the first
        // entry; for values 15, 30, 60, a value of 30 gives 1.
        if (null != tasks && value > 0) {
            for (ScheduleTask task : tasks) {

                if (value == task.value) {
                    break;
                } else {
                    ++index;
                }
            }
        }
        return index;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("定时/定集播放设置");
        setLeftButton(R.drawable.back_btn_bg, 0);
        exitSwitch = findView(exitSwitch, R.id.schedule_exit_sv);
        exitRadioGroup = findView(exitRadioGroup, R.id.schedule_exit_rg);
        timeRadioButton = findView(timeRadioButton, R.id.schedule_time_rb);
        chapterRadioButton = findView(chapterRadioButton, R.id.schedule_chapter_rb);

        // Listeners are attached before the stored state is applied below, so the setChecked calls
        // further down already run onCheckedChanged.
        exitSwitch.setOnCheckedChangeListener(this);
        timeRadioButton.setOnClickListener(this);
        timeRadioButton.setOnCheckedChangeListener(this);
        chapterRadioButton.setOnClickListener(this);
        chapterRadioButton.setOnCheckedChangeListener(this);

        timeTasks = DataCache.getInstance().getOrLoad(
                timeConfigPath, ScheduleTask[].class, timeConfigPath, true);
        chapterTasks = DataCache.getInstance().getOrLoad(
                chapterConfigPath, ScheduleTask[].class, chapterConfigPath, true);

        // The defaults read element 0, so both configured arrays must be non-empty when this
        // screen opens.
        selectedTime = SettingsStore.getInt(
                AppConstants.PlayerSettings.scheduleTimeExitKey, timeTasks[0].value);
        scheduleMode = SettingsStore.getInt(AppConstants.PlayerSettings.scheduleTypeKey, 0);
        selectedChapter = SettingsStore.getInt(
                AppConstants.PlayerSettings.scheduleChapterExitKey, chapterTasks[0].value);

        // The switch state comes from a static field rather than from SettingsStore, so it lasts
        // only as long as the process.
        boolean exitEnabled = AppConstants.PlayerSettings.scheduledExitOn;
        exitSwitch.setChecked(exitEnabled);
        // When enabled, this checks the radio for the stored mode, and that check fires
        // onCheckedChanged, which starts the timer or chapter countdown with the stored value.
        updateRadioState(exitEnabled);

        // The reply arrives in onTaskResult as action 205, which reapplies the switch state.
        sendTask(AppConstants.TaskGroups.TaskNames.playMessage, 17, 1, 205,
                MyApplication.PROCESS_TAG);
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.TaskGroups.TaskNames.playMessage.equals(task.getTaskName())) {
            if (203 == task.getWhat()) {
                // A remaining value of zero or less unchecks the switch, and its listener then
                // clears the flag and unchecks both radios.
                if (task.getIntValue() <= 0) {
                    exitSwitch.setChecked(false);
                } else {
                    String text = getString(R.string.schedule_time_text_indicator);
                    String suffixText = "【" + TimeFormatter.formatDuration(task.getIntValue()) + "后退出播放】";
                    SpannableString ss = new SpannableString(text + suffixText);
                    // Only the suffix is colored: the span runs from the end of the base label to
                    // the end of the combined text.
                    ss.setSpan(new ForegroundColorSpan(MyApplication.getInstance()
                                    .getResources().getColor(R.color.main_color)),
                            text.length(), text.length() + suffixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeRadioButton.setText(ss);
                    exitSwitch.setChecked(true);
                }
            } else if (204 == task.getWhat()) {
                if (task.getIntValue() <= 0) {
                    exitSwitch.setChecked(false);
                } else {
                    String text = getString(R.string.schedule_chapter_text_indicator);
                    String suffixText = "【" + task.getIntValue() + "章后退出播放】";
                    SpannableString ss = new SpannableString(text + suffixText);
                    ss.setSpan(new ForegroundColorSpan(MyApplication.getInstance()
                                    .getResources().getColor(R.color.main_color)),
                            text.length(), text.length() + suffixText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chapterRadioButton.setText(ss);
                    exitSwitch.setChecked(true);
                }
            } else if (205 == task.getWhat()) {
                boolean exitEnabled = AppConstants.PlayerSettings.scheduledExitOn;
                exitSwitch.setChecked(exitEnabled);
                updateRadioState(exitEnabled);
            }
        }
        super.onTaskResult(task);
    }

    @Override
    public void onTitleLeftClick() {
        finish();
    }

    @Override
    public void onPreload() {

    }

    /**
     * Turning the mode off unchecks both radios, which runs their unchecked branches in
     * onCheckedChanged, stopping any countdown and restoring the plain labels.
     */
    private void updateRadioState(boolean exitEnabled) {
        if (exitEnabled) {
            exitRadioGroup.setVisibility(View.VISIBLE);
            timeRadioButton.setChecked(0 == scheduleMode);
            chapterRadioButton.setChecked(1 == scheduleMode);
        } else {
            exitRadioGroup.setVisibility(View.GONE);
            exitRadioGroup.clearCheck();
            timeRadioButton.setChecked(false);
            chapterRadioButton.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This one listener serves the switch and both radios, telling them apart by view id.
        final int id = buttonView.getId();
        if (R.id.schedule_exit_sv == id) {
            // Writing the static flag before updateRadioState keeps onTaskResult's action 205 and
            // later openings of this screen in step with the switch.
            AppConstants.PlayerSettings.scheduledExitOn = isChecked;
            updateRadioState(AppConstants.PlayerSettings.scheduledExitOn);
        } else if (R.id.schedule_time_rb == id) {
            // Inside the radio group, checking one radio unchecks the other, so its countdown is
            // stopped through the else branch.
            if (isChecked) {
                scheduleMode = 0;
                SettingsStore.putInt(AppConstants.PlayerSettings.scheduleTypeKey, scheduleMode);
                PlaybackFlags.startExitTimer(1000, selectedTime);
            } else {
                PlaybackFlags.stopExitTimer(false);
                // Restoring the plain label removes the remaining-time suffix set in onTaskResult.
                timeRadioButton.setText(R.string.schedule_time_text_indicator);
            }
        } else if (R.id.schedule_chapter_rb == id) {
            if (isChecked) {
                scheduleMode = 1;
                SettingsStore.putInt(AppConstants.PlayerSettings.scheduleTypeKey, scheduleMode);
                // The chapter countdown uses selectedChapter, which is loaded in initViews or set
                // by the chapter picker.
                PlaybackFlags.startExitChapter(selectedChapter);
            } else {
                PlaybackFlags.stopExitChapter();
                chapterRadioButton.setText(R.string.schedule_chapter_text_indicator);
            }
        }
    }

    /**
     * The wheel starts on the stored time's position; confirming stores the new value and passes
     * it to a running timer through updateExitTime, while cancelling changes nothing.
     */
    private void showTimePicker(final ScheduleTask[] tasks) {
        final WheelView wheelView = new WheelView(this);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
        wheelView.setViewAdapter(new ArrayWheelAdapter<ScheduleTask>(this, tasks));
        wheelView.setCurrentItem(findTaskIndex(tasks, selectedTime));
        EasyDialog dialog = DialogFactory.createViewDialog(this, 0, 0, "选择退出时间",
                wheelView, new String[]{getString(R.string.common_alert_dialog_confirm_tip),
                        getString(R.string.common_alert_dialog_cancel_tip)},
                new EasyDialog.SimpleDialogCallback() {
                    @Override
                    public void onButtonClick(EasyDialog dlg, Object data,
                                              Map<String, Object> args, int which) {
                        // which is the button's index in the array above, so 0 is the confirm
                        // button.
                        if (0 == which) {
                            int currentIndex = wheelView.getCurrentItem();
                            selectedTime = tasks[currentIndex].value;
                            SettingsStore.putInt(AppConstants.PlayerSettings.scheduleTimeExitKey, selectedTime);
                            PlaybackFlags.updateExitTime(selectedTime);
                        }
                    }
                }, null);
        // The dialog is made 100 narrower than the screen width reported by ScreenInfo, and its
        // height wraps the wheel.
        dialog.setAttribute(ScreenInfo.getInstance(MyApplication.getInstance()).width - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        dialog.setCancelableOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Unlike the time picker, confirming here also stores mode 1 and sets scheduleMode, without
     * changing which radio is checked.
     */
    private void showChapterPicker(final ScheduleTask[] tasks) {
        final WheelView wheelView = new WheelView(this);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
        wheelView.setViewAdapter(new ArrayWheelAdapter<ScheduleTask>(this, tasks));
        wheelView.setCurrentItem(findTaskIndex(tasks, selectedChapter));
        EasyDialog dialog = DialogFactory.createViewDialog(this, 0, 0, "选择退出时间",
                wheelView, new String[]{getString(R.string.common_alert_dialog_confirm_tip),
                        getString(R.string.common_alert_dialog_cancel_tip)},
                new EasyDialog.SimpleDialogCallback() {
                    @Override
                    public void onButtonClick(EasyDialog dlg, Object data,
                                              Map<String, Object> args, int which) {
                        if (0 == which) {
                            int currentIndex = wheelView.getCurrentItem();
                            selectedChapter = tasks[currentIndex].value;
                            SettingsStore.putInt(
                                    AppConstants.PlayerSettings.scheduleChapterExitKey, selectedChapter);
                            SettingsStore.putInt(AppConstants.PlayerSettings.scheduleTypeKey, 1);
                            scheduleMode = 1;
                            PlaybackFlags.updateExitChapter(selectedChapter);
                        }
                    }
                }, null);
        dialog.setAttribute(ScreenInfo.getInstance(MyApplication.getInstance()).width - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        dialog.setCancelableOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The parent's handling runs first, and a picker opens only when its radio is checked at the
     * moment of the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (R.id.schedule_time_rb == id) {
            if (timeRadioButton.isChecked()) {
                showTimePicker(timeTasks);
            }
        } else if (R.id.schedule_chapter_rb == id) {
            if (chapterRadioButton.isChecked()) {
                showChapterPicker(chapterTasks);
            }
        }
    }
}

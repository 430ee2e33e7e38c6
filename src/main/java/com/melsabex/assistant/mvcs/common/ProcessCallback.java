package com.melsabex.assistant.mvcs.common;

/**
 * The application's start hooks, called by ProcessLauncher once per process.
 */
public interface ProcessCallback {
    void onMainProcessCreate();

    void onServiceProcessCreate();

    void onShowDialog(boolean showDialog);

    /**
     * The service that hosts the task handlers; its declared process is the service process.
     */
    String getServiceClassName();

    boolean isServiceEnabled();
}

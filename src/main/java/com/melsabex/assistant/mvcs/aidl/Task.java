/*
 * Carries one task between processes as a Parcelable. Its string and int fields, two bundles and a
 * reply binder travel in a fixed order, while args, result and attachment are plain fields that
 * never enter the parcel. The Parcel constructor must read exactly what writeToParcel writes, in
 * the same order, and copy relies on that pairing to clone the parcelled part. A new task gets a
 * random UUID as its url.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One request of a task group and its answer. The parcelled part crosses processes; args, result
 * and attachment stay in the process that set them.
 */
public class Task implements Parcelable {
    private String taskName;
    private String sender;
    private String url;
    private int what;
    private int state;
    private String text;
    private int intValue;
    private Bundle bundle;
    private Bundle extras;
    /**
     * The binder the answer goes to; it is written as a strong binder, so the receiving process
     * gets a live reference to the same object.
     */
    private IBinder replyTo;

    /**
     * These three are process-local and are not written to the parcel.
     */
    private Object[] args;
    public Object result;
    public Object attachment;

    public Task(String taskName, int what) {
        this.taskName = taskName;
        this.what = what;
        // A random UUID gives each task a distinct identity without any shared counter; copies
        // keep it.
        this.url = UUID.randomUUID().toString();
    }

    /**
     * Reads in writeToParcel's order, so adding a field means adding it at the same place in both.
     */
    protected Task(Parcel in) {
        taskName = in.readString();
        sender = in.readString();
        url = in.readString();
        what = in.readInt();
        state = in.readInt();
        text = in.readString();
        intValue = in.readInt();
        // The class's own loader lets the bundles unparcel this app's classes.
        bundle = in.readBundle(getClass().getClassLoader());
        extras = in.readBundle(getClass().getClassLoader());
        replyTo = in.readStrongBinder();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskName);
        dest.writeString(sender);
        dest.writeString(url);
        dest.writeInt(what);
        dest.writeInt(state);
        dest.writeString(text);
        dest.writeInt(intValue);
        dest.writeBundle(bundle);
        dest.writeBundle(extras);
        dest.writeStrongBinder(replyTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * An independent copy of the parcelled part, with the same identity and answer route.
     */
    public Task copy() {
        // A write-then-read round trip through a pooled Parcel gives new Bundles with the same
        // contents, while url, state and the reply binder stay the same.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Task task = new Task(parcel);
            // args and attachment are shared by reference, and result is left null in the copy.
            task.args = args;
            task.attachment = attachment;
            return task;
        } finally {
            // The parcel goes back to the pool even if reading fails.
            parcel.recycle();
        }
    }

    /**
     * Gives up the process-local references.
     */
    public void release() {
        // The parcelled fields stay, so the task can still be sent or copied afterwards.
        args = null;
        result = null;
        attachment = null;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * The name of the listener that sent this task.
     */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The identity of this task within its group.
     */
    public String getUrl() {
        return url;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getExtras(boolean create) {
        // With create false, a missing bundle stays null. With true, one is made and kept, so
        // later calls see that same bundle.
        if (extras == null && create) {
            extras = new Bundle();
        }
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public void setKeyHeld(boolean keyHeld) {
    }

    public void setRefreshed(boolean refreshed) {
    }

    public IBinder getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(IBinder replyTo) {
        this.replyTo = replyTo;
    }
}

package com.melsabex.assistant.imageloader.core;

import android.widget.ImageView;

/**
 * One image request: where the image comes from, the file name it is kept under, the size cap
 * (-1 = none), the target view, how it shows, and the tag that groups requests.
 */
public class ImageDescriptor {

    public String source;
    public String cacheName;
    public int maxDisplayHeight = -1;
    public int maxDisplayWidth = -1;
    public ImageView imageView;
    private DisplayOptions displayOptions;
    private String flag;

    public void setDisplayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}

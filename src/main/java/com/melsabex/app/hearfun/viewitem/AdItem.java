/*
 * Holds one native ad row for a DataAdapter list: the ad SDK's data object, the image URL to show
 * and a point count.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * A native ad row and the credit points it is worth.
 */
public class AdItem extends AdapterItem {

    /**
     * Only written through setPoints; this class offers no getter for it.
     */
    private int points;
    private NativeADDataRef adData;
    private String imageUrl;

    public void setPoints(int points) {
        this.points = points;
    }

    public NativeADDataRef getAdData() {
        return adData;
    }

    public void setAdData(NativeADDataRef adData) {
        this.adData = adData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

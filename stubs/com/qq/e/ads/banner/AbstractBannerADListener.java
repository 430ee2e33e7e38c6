// Stand-in for the GDT ads SDK's banner ad listener (onADReceiv is the SDK's spelling).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onADReceiv();

    public abstract void onNoAD(int errorCode);
}

// Stand-in for the GDT ads SDK's native ad data.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    int getAPPStatus();

    void onExposured(View view);

    void onClicked(View view);
}

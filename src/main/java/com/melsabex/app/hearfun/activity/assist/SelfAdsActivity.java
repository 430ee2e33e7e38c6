/*
 * Screen whose layout id is 0 and whose view setup, back-button handling and image loading are all
 * left empty.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;

/**
 * 自家广告界面
 */
public class SelfAdsActivity extends CommonTitleActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onTitleLeftClick() {
    }

    @Override
    public void loadImages() {
    }
}

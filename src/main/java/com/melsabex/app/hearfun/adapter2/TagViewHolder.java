/*
 * Builds a small rounded text tag in code and binds a ChapterGroupItem's text to it, switching the
 * background to show whether the group is selected. The whole item view is the TextView, so
 * bindData casts itemView directly and initViews has nothing to look up.
 */
package com.melsabex.app.hearfun.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.viewitem.ChapterGroupItem;
import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.ItemClickHelper;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.common.util.ScreenInfo;

public class TagViewHolder extends ItemClickHelper {

    public TagViewHolder() {

    }

    @Override
    protected View createView() {
        final Context context = MyApplication.getInstance();
        TextView groupTextView = new TextView(context);
        groupTextView.setBackgroundResource(R.drawable.white_alpha_roundcorner_bg);
        //设置内边距：水平和垂直均为5（按屏幕换算）
        int paddingHorizontal= ScreenInfo.dip2px(MyApplication.getInstance(), 5.0f);
        // Both values are the same 5 dp, so the tag has equal padding on all four sides.
        int paddingVertical = ScreenInfo.dip2px(MyApplication.getInstance(), 5.0f);
        groupTextView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        groupTextView.setGravity(Gravity.CENTER);
        // The tag is at most four ems wide and stays on one line, so longer group names are cut
        // with an ellipsis at the end.
        groupTextView.setMaxEms(4);
        groupTextView.setSingleLine(true);
        groupTextView.setEllipsize(TextUtils.TruncateAt.END);

        groupTextView.setTextColor(context.getResources().getColor(
                R.color.main_text_color_light_black));
        // getDimensionPixelSize already returns pixels, so the size is set in px units to avoid
        // scaling it a second time.
        groupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.main_text_size_xsmall));
        return groupTextView;
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initViews(View convertView) {

    }

    @Override
    public void bindData(AdapterItem adapterItem, int position, int count,
                       Object... params) {
        super.bindData(adapterItem, position, count);
        if(adapterItem != null && adapterItem instanceof ChapterGroupItem) {
            ChapterGroupItem groupItem = (ChapterGroupItem) adapterItem;
            TextView tagTextView= (TextView) itemView;
            tagTextView.setText(groupItem.text);

            // The background is set on every bind, so a reused tag cannot keep an earlier selected
            // look.
            tagTextView.setBackgroundResource(groupItem.selected ? R.drawable.main_color_roundcorner_bg : R.drawable.white_alpha_roundcorner_bg);

            return;
        }
    }
}

/*
 * Builds and shows a dialog anchored to the bottom of the screen, over the activity currently on
 * top of ActivityStack. The dialog holds a list of option rows with a cancel row below it. Rows
 * are PopWindowItem objects shown through a DataAdapter with PopWindowItemViewHolder, and the row
 * at selectedIndex gets the main colour resource. Tapping any row or the cancel row dismisses the
 * dialog; a row tap then reports its position and the caller's payload. Nothing is kept between
 * calls.
 */
package com.melsabex.app.hearfun.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.adapter2.PopWindowItemViewHolder;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.viewitem.PopWindowItem;
import com.melsabex.assistant.dadapter.base.DataAdapter;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options rising from the bottom of the current screen, with a cancel button under it.
 */
public class OptionDialog {

    public interface OnOptionClickListener {
        void onClickItem(View view, int position, Object payload);
    }

    /**
     * @param selectedIndex the option shown in the main colour, -1 for none
     */
    public static void show(String[] options, String cancelText, final OnOptionClickListener listener,
                            final Object payload, int selectedIndex) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        // Without a live activity there is no window to attach to, so the call does nothing. A
        // null options array also does nothing, while an empty one shows only the cancel row.
        if (activity == null || activity.isFinishing() || options == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because a Dialog requires window features to be
        // requested before its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        List<PopWindowItem> items = new ArrayList<PopWindowItem>();
        for (int i = 0; i < options.length; i++) {
            PopWindowItem item = new PopWindowItem();
            item.text = options[i];
            // A selectedIndex outside the array, such as -1, colours no row.
            if (i == selectedIndex) {
                item.textColorRes = R.color.main_color;
            }
            items.add(item);
        }
        SparseArray<Class<?>> holders = new SparseArray<Class<?>>();
        // Every row uses view type 0, the only holder registered.
        holders.put(0, PopWindowItemViewHolder.class);
        ListView listView = new ListView(activity);
        // A zero divider height removes the lines between rows.
        listView.setDividerHeight(0);
        listView.setAdapter(new DataAdapter(MyApplication.getInstance(), items, holders, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the dialog is already closing when the listener runs.
                dialog.dismiss();
                if (listener != null) {
                    // payload is handed back unchanged, together with the tapped row's view and
                    // position.
                    listener.onClickItem(view, position, payload);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(activity);
        cancel.setText(cancelText);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(Color.DKGRAY);
        cancel.setBackgroundColor(Color.WHITE);
        // Doubling the vertical padding makes the cancel row taller than the gaps around it.
        cancel.setPadding(padding, padding * 2, padding, padding * 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap between the list and the cancel row equals the root padding.
        cancelParams.topMargin = padding;
        root.addView(cancel, cancelParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background shows the rows' own backgrounds and the padding gaps
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Set after setContentView: full width and the content's height, with the bottom
            // gravity placing the dialog at the screen's bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}

/*
 * Lays text labels out in rows of two and keeps them in a list in index order. When a label is
 * tapped, the data stored in its tag goes to a callback. setItemCount must run first to build the
 * labels. setItem then fills in one label's text and data by index, and onClick passes that stored
 * tag on.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text entries in two columns; a tap reports the entry's data object.
 */
public class CatalogueView extends LinearLayout implements View.OnClickListener {

    public interface OnCateClickCallback {
        void onCateClick(View labelView, Object data);
    }

    private static final int COLUMNS = 2;

    /**
     * Labels in display order; index i sits in row i / 2, column i % 2.
     */
    private final List<TextView> labels = new ArrayList<TextView>();
    private OnCateClickCallback callback;

    public CatalogueView(Context context) {
        this(context, null);
    }

    public CatalogueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Discards every earlier label and its data, then builds count new labels; a count of zero or
     * less leaves the view empty. Example: a count of 5 gives three rows, and the last row's
     * single label spans the whole row because it is the only weighted child there.
     */
    public void setItemCount(int count) {
        removeAllViews();
        labels.clear();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every even index, including 0, so row is already set by the time
            // any label is added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView label = new TextView(getContext());
            // Eight density-independent pixels converted to screen pixels.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding, padding, padding);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextColor(Color.DKGRAY);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setOnClickListener(this);
            // Width 0 with weight 1 splits each row evenly between its labels.
            row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            labels.add(label);
        }
    }

    /**
     * Indexes outside the built labels are ignored. The data goes into the label's tag, which is
     * where onClick reads it.
     */
    public void setItem(int index, Object data, String label) {
        if (index >= 0 && index < labels.size()) {
            TextView labelView = labels.get(index);
            labelView.setText(label);
            labelView.setTag(data);
        }
    }

    public void setCateCliCallback(OnCateClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // A label never given data through setItem has a null tag, so tapping it reports nothing.
        if (callback != null && v.getTag() != null) {
            callback.onCateClick(v, v.getTag());
        }
    }
}

/*
 * Builds the screen in code: a 48dp bar on top holding a left button, a centered title and a right
 * button, with the inflated layout filling the height left below. The bar's views only exist once
 * setContentView has run. Before that the fields are null and the button setters do nothing. Taps
 * on the two buttons arrive at this activity's onClick and go to two hooks; the left hook closes
 * the screen unless a subclass overrides it.
 */
package com.melsabex.app.hearfun.activity.common;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mfday.but.persist.hearfun.R;

/**
 * A screen with a title bar above its content: left button, title, right button. A button shows
 * either a drawable or a text.
 */
public abstract class CommonTitleActivity extends MyBaseActivity {

    /**
     * Null until setContentView builds the bar. The setters and onTitleChanged check for null;
     * onClick only compares identity.
     */
    private TextView leftButton, titleText, rightButton;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createTitleBar(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // With attachToRoot false, root is used only to read the layout's parameters. addView then
        // attaches the view with height 0 and weight 1, so it takes all the height under the 48dp
        // bar.
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    private View createTitleBar() {
        RelativeLayout bar = new RelativeLayout(this);
        bar.setBackgroundColor(getResources().getColor(R.color.main_color));

        leftButton = createButton();
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(leftButton, leftParams);

        rightButton = createButton();
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(rightButton, rightParams);

        titleText = new TextView(this);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.CENTER);
        // Shows any title set before the bar existed. The title is centered on the full width of
        // the bar, whatever the widths of the buttons.
        titleText.setText(getTitle());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleText, titleParams);
        return bar;
    }

    /**
     * Buttons start GONE, so a screen shows only the buttons it configures. The 48dp minimum width
     * and 8dp side padding keep a tap area even for short text.
     */
    private TextView createButton() {
        TextView button = new TextView(this);
        button.setMinWidth(dp(48));
        button.setPadding(dp(8), 0, dp(8), 0);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setVisibility(View.GONE);
        // Clicks go to this activity's onClick, which tells the two buttons apart by identity.
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Converts dp to pixels, rounding to nearest. At density 1.33, dp(48) = (int)(63.84 + 0.5) =
     * 64, where plain truncation would give 63.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleText(String text) {
        // Going through setTitle keeps the activity title and the bar in step, because the
        // framework then calls onTitleChanged.
        setTitle(text);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title set before setContentView built the bar finds titleText null. The bar picks that
        // title up later through getTitle().
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setLeftButton(int drawableRes, int visibility) {
        showDrawable(leftButton, drawableRes, visibility);
    }

    public void setLeftText(String text, int visibility) {
        showText(leftButton, text, visibility);
    }

    public void setRightText(String text, int visibility) {
        showText(rightButton, text, visibility);
    }

    private void showDrawable(TextView button, int drawableRes, int visibility) {
        if (button != null) {
            // Clears the text so only the drawable shows. Visibility is a View constant;
            // subclasses pass 0, which is View.VISIBLE.
            button.setText(null);
            button.setBackgroundResource(drawableRes);
            button.setVisibility(visibility);
        }
    }

    private void showText(TextView button, String text, int visibility) {
        if (button != null) {
            // Background resource 0 removes a drawable set by an earlier showDrawable on the same
            // button.
            button.setBackgroundResource(0);
            button.setText(text);
            button.setVisibility(visibility);
        }
    }

    /**
     * Default left action; subclasses override it to do something other than close.
     */
    public void onTitleLeftClick() {
        finish();
    }

    public void onRightButtonClick() {
    }

    @Override
    public void onClick(View v) {
        // Other views that use this activity as their listener match neither button and are
        // ignored here. A subclass that overrides onClick for its own views must call super to
        // keep the bar buttons working.
        if (v == leftButton) {
            onTitleLeftClick();
        } else if (v == rightButton) {
            onRightButtonClick();
        }
    }
}

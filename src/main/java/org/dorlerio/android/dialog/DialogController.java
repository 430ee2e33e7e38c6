/*
 * Builds an EasyDialog's content into its window from values that DialogParams.apply copies in.
 * install sets the layout and then binds the title, message, custom view, list items, buttons and
 * size. Setters called after install rebind only their own part. List items become EditTexts in
 * the edit layout and CheckBoxes otherwise, and each item keeps its widget or checked state so
 * getValues can gather them. A button press sends the button index and those values to the
 * callback.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills an EasyDialog's layout (params.style) with its title, message, custom view, list items and
 * buttons, and reports button presses to the callback with the button index.
 */
class DialogController {

    private final Context context;
    private final EasyDialog dialog;
    private final Window window;

    /**
     * Replaced only when the params carry a non-zero style.
     */
    private int style = R.layout.ed_alert_dialog;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private List<EasyDialog.ListItem> items;
    private String[] buttons;
    private EasyDialog.DialogCallback callback;
    /**
     * Handed back unchanged in every callback.
     */
    private Object data;
    private int width;
    private int height;
    /**
     * Here it only decides whether a button press dismisses the dialog.
     */
    private boolean cancelable = true;
    /**
     * False until install; until then setters just store values, and install binds them.
     */
    private boolean installed;

    DialogController(Context context, EasyDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /**
     * One entry per item keyed by its label: the EditText's text in the edit layout, otherwise the
     * Boolean checked state. With duplicate labels, the last item wins.
     */
    Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        if (items != null) {
            for (EasyDialog.ListItem item : items) {
                if (item.editText != null) {
                    values.put(item.label, item.editText.getText().toString());
                } else {
                    values.put(item.label, item.checked);
                }
            }
        }
        return values;
    }

    /**
     * Window width and height in px (or a LayoutParams constant); 0 keeps the theme's size.
     */
    void setAttribute(int width, int height) {
        this.width = width;
        this.height = height;
        // Applied at once only when the window content already exists.
        if (installed) {
            applySize();
        }
    }

    void setView(View view) {
        this.view = view;
    }

    void refreshView() {
        if (!installed) {
            return;
        }
        ViewGroup content = window.findViewById(R.id.ed_content);
        if (content != null) {
            content.removeAllViews();
            if (view != null) {
                // A view still attached elsewhere is detached first, since addView throws
                // IllegalStateException for a view that has a parent.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                content.addView(view);
            }
            // The content area takes no space when there is no custom view.
            content.setVisibility(view == null ? View.GONE : View.VISIBLE);
        }
    }

    void setMessage(CharSequence message) {
        this.message = message;
        if (installed) {
            bindText(R.id.ed_message, message);
        }
    }

    void setTitle(CharSequence title) {
        this.title = title;
        if (installed) {
            bindTitle();
        }
    }

    void setData(Object data) {
        this.data = data;
    }

    void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    void setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    void install() {
        // The layout must be set first, because every binder looks up its views in it; installed
        // is set before the binders run, since refreshView returns early without it.
        dialog.setContentView(style);
        installed = true;
        bindTitle();
        bindText(R.id.ed_message, message);
        refreshView();
        bindItems();
        bindButtons();
        applySize();
    }

    private void applySize() {
        // A 0 side becomes WRAP_CONTENT when the other is set, e.g. (600, 0) gives 600 x
        // WRAP_CONTENT; both 0 leave the window as the theme made it.
        if (width != 0 || height != 0) {
            window.setLayout(width != 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height != 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindTitle() {
        View bar = window.findViewById(R.id.ed_title_bar);
        if (bar != null) {
            bar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        bindText(R.id.ed_title, title);
        ImageView icon = window.findViewById(R.id.ed_title_icon);
        if (icon != null) {
            // Uses the dialog's own icon, else the class-wide default.
            icon.setImageResource(dialog.getTitleIcon() != 0 ? dialog.getTitleIcon() : EasyDialog.defaultIconRes);
        }
    }

    private void bindText(int id, CharSequence text) {
        TextView tv = window.findViewById(id);
        if (tv != null) {
            tv.setText(text);
            // Null or empty text hides the view instead of leaving a blank gap.
            tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void bindItems() {
        LinearLayout list = window.findViewById(R.id.ed_items);
        // Rows are appended to the list without clearing it first.
        if (list == null || items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final EasyDialog.ListItem item = items.get(i);
            final int index = i;
            if (style == R.layout.ed_edit_dialog) {
                EditText edit = new EditText(context);
                edit.setInputType(item.inputType);
                // The label serves as the hint when no hint is given.
                edit.setHint(item.hint != null ? item.hint : item.label);
                edit.setText(item.detail);
                // Kept so getValues can read the typed text at button time.
                item.editText = edit;
                list.addView(edit);
            } else {
                final CheckBox row = new CheckBox(context);
                row.setText(item.subLabel == null ? item.label : item.label + "\n" + item.subLabel);
                row.setChecked(item.checked);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is stored on the item so getValues reports it later.
                        item.checked = row.isChecked();
                        // Single clicks are reported only in dialogs without buttons; otherwise
                        // choices are collected and sent with the button press.
                        if (callback != null && buttons == null) {
                            callback.onItemClick(dialog, data, item, index);
                        }
                    }
                });
                list.addView(row);
            }
        }
    }

    private void bindButtons() {
        LinearLayout bar = window.findViewById(R.id.ed_buttons);
        if (bar == null) {
            return;
        }
        // Cleared first so that binding again does not duplicate the buttons.
        bar.removeAllViews();
        bar.setVisibility(buttons == null || buttons.length == 0 ? View.GONE : View.VISIBLE);
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            final int which = i;
            Button button = new Button(context);
            // Zero width with weight 1 shares the bar equally, e.g. three buttons each get a
            // third.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            button.setText(buttons[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Values are gathered at press time, so they show the current edits and
                        // checks.
                        callback.onButtonClick(dialog, data, getValues(), which);
                    }
                    // A non-cancelable dialog stays until its callback dismisses it.
                    if (cancelable) {
                        dialog.dismiss();
                    }
                }
            });
            bar.addView(button);
        }
    }

    /**
     * The builder's values; apply must run before install, because install reads only the
     * controller's fields. The context and type stay here.
     */
    static class DialogParams {
        final Context context;
        View view;
        CharSequence message;
        List<EasyDialog.ListItem> items;
        String[] buttons;
        EasyDialog.DialogCallback callback;
        int style;
        CharSequence title;
        int type;

        DialogParams(Context context) {
            this.context = context;
        }

        void apply(DialogController controller) {
            if (style != 0) {
                controller.style = style;
            }
            controller.title = title;
            controller.message = message;
            controller.view = view;
            controller.items = items;
            controller.buttons = buttons;
            controller.callback = callback;
        }
    }
}

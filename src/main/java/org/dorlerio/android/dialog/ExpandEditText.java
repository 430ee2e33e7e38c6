/*
 * Adds a clear button, shown as the right compound drawable, and an optional character cap to an
 * EditText. The view registers itself as its own focus and text listener. The clear icon shows
 * only while the field is focused and non-empty, and a tap released over it empties the text
 * unless ClearCallBack vetoes. When maxCharCount is above 0, onTextChanged rolls over-long text
 * back and reports the remaining count.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ExpandEditText extends EditText implements TextWatcher,View.OnFocusChangeListener {

	private Drawable clearDrawable;
	private boolean focused;
	private boolean clearable;
	private boolean showEmptyAnimation;
	private int maxCharCount;
	private TextChangeCallBack textChangeCallBack;
	private ClearCallBack clearCallBack;
	private String lastText;
	
	public ExpandEditText(Context context) {
		this(context, null);
	}

	public ExpandEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ExpandEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs){
		// Index 2 is the right drawable set in XML; a default drawable is used when none is set.
		clearDrawable = getCompoundDrawables()[2];

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandEditText);
		clearable= a.getBoolean(R.styleable.ExpandEditText_isShowClearButton, true);
		showEmptyAnimation = a.getBoolean(R.styleable.ExpandEditText_isShowEmptyAnimation, true);
		// The default of -1 means no cap.
		maxCharCount= a.getInt(R.styleable.ExpandEditText_maxCharCount, -1);
		a.recycle();
		
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.ed_delete_selector);
        }
		// Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with whatever bounds the drawable already has.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}
	
	/**
	 * Places the cursor at the end, clamped to maxCharCount because the cap may shorten the text:
	 * 12 characters under a cap of 10 give a selection of 10.
	 */
	public void setTextString(String text){
		if(text != null){
			int selection = text.length();
			if(maxCharCount > 0){
				selection = Math.min(maxCharCount, Math.max(0, selection));
			}
			setText(text);
			setSelection(selection);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// Only X is checked: the region runs from the start of the right drawable and its
				// padding to the inner edge of the right padding.
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));

				if (touchable) {	
					boolean clear = true;
					if(clearCallBack != null){
						clear = clearCallBack.shouldClear(this);
					}
					if(clear){
						this.setText("");
					}
				}
			}
		}

		// Always passes the event on, so normal cursor and focus handling still happens after a
		// clear.
		return super.onTouchEvent(event);
	}

	public void setClearableEnable(boolean clearable){
		this.clearable = clearable;
	}
	public void setClearCallBack(ClearCallBack callBack){
		this.clearCallBack = callBack;
	}
	public void setTextChangeCallBack(TextChangeCallBack callBack){
		this.textChangeCallBack = callBack;
	}
	public void setMaxCharCount(int count){
		this.maxCharCount = count;
	}
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * The icon appears only when both asked for and clearable; the other three drawables are kept.
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable right = null;
		if(visible && clearable){
			 right = clearDrawable;
		}
		setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],right, getCompoundDrawables()[3]);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
		// With a cap of 5 and "abcde" accepted, typing "f" gives left -1, so "abcde" is restored
		// with the cursor at 5. That setText re-enters with left 0 and reports it. Pasting into a
		// shorter last text keeps the first 5 characters instead.
		if(maxCharCount > 0){
			int left = maxCharCount - s.length();
			if(left < 0){
				if(lastText == null || lastText.length() != maxCharCount){
					lastText = s.subSequence(0, maxCharCount).toString();
				}
				setText(lastText);
				this.setSelection(maxCharCount);
			}else{
				lastText = s.toString();
				if(textChangeCallBack != null){
					textChangeCallBack.onCountChanged(maxCharCount, left);
				}
			}
		}
	}

	public void afterTextChanged(Editable s) {

	}

	public interface TextChangeCallBack{
		public void onCountChanged(int allCount, int left);
	};
	
	public interface ClearCallBack{
		public boolean shouldClear(ExpandEditText invoker);
	};
	
}

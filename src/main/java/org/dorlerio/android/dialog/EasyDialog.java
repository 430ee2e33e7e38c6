/*
 * Shows a dialog whose content is built and held by a DialogController; most setters here forward
 * to it. Builder collects values into DialogParams, and build creates the dialog with the chosen
 * theme and then applies those params to the controller. onCreate lets the controller install its
 * layout unless customTitle is set.
 */
package org.dorlerio.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

public class EasyDialog extends Dialog{

	public static int defaultIconRes = R.mipmap.ed_ic_title_def;
	
	/**
	 * Returns easy_dialog_style1 for every themeId, so the one-argument Builder constructor always
	 * starts from that style.
	 */
	static int resolveTheme(Context context, int themeId) {
		if (themeId == 0) {
			return R.style.easy_dialog_style1;
		} else {
			return R.style.easy_dialog_style1;
		}
	}
	
	private DialogController controller;
	private int titleIcon;
	private boolean customTitle = false;
	
	/**
	 * The controller is created with this dialog's window, so it exists before build applies
	 * params or any setter forwards to it.
	 */
	public EasyDialog(Context context, int theme) {
		super(context, theme);
		this.controller = new DialogController(context, this, getWindow());
	}
	
	Map<String,Object> getValues(){
		return controller.getValues();
	}
	
	
	public void setTitleIcon(int resId){
		this.titleIcon = resId;
	}
	
	public void setAttribute(int width, int height){
		controller.setAttribute(width, height);
	}
	
	/**
	 * Refreshes at once, so the view can be swapped on a dialog that is already showing.
	 */
	public void setCustomView(View view){
		controller.setView(view);
		controller.refreshView();
	}
	
	public void setMessage(CharSequence message){
		controller.setMessage(message);
	}
	
	public void setData(Object data){
		controller.setData(data);
	}
	
	/**
	 * Keeps the platform flag and the controller's copy in step.
	 */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		controller.setCancelable(flag);
	}
	
	public void setCancelableOnTouchOutside(boolean cancelable){
		controller.setCancelableOnTouchOutside(cancelable);
	}
	
	public int getTitleIcon(){
		return this.titleIcon;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!customTitle){
			controller.install();
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if(customTitle){
			super.setTitle(title);
		}else{
			controller.setTitle(title);
		}
	}
	
	/**
	 * Each setter overwrites one DialogParams field and returns the builder for chaining; fields
	 * left unset keep their DialogParams defaults.
	 */
	public static class Builder{
		private final DialogController.DialogParams params;
		private int theme;
		
		public Builder(Context context){
			this(context, EasyDialog.resolveTheme(context, 0));
		}
		
		public Builder(Context context, int theme){
			this.params = new DialogController.DialogParams(context);
			this.theme = theme;
		}
		
		public Builder setTheme(int themeId){
			this.theme = themeId;
			return this;
		}
		
		public Builder setView(View view){
			this.params.view = view;
			return this;
		}
		
		public Builder setMessage(CharSequence msg){
			this.params.message = msg;
			return this;
		}
		
		public Builder setItems(List<ListItem> list){
			this.params.items = list;
			return this;
		}
		
		public Builder setButtons(String[] buttons){
			this.params.buttons = buttons;
			return this;
		}
		
		public Builder setCallback(DialogCallback callback){
			this.params.callback = callback;
			return this;
		}
		
		/**
		 * The theme is fixed when the dialog is constructed; changes after build must go through
		 * the dialog's own setters.
		 */
		public EasyDialog build(){
			EasyDialog dialog = new EasyDialog(this.params.context, this.theme);
			this.params.apply(dialog.controller);
			return dialog;
		}

		public Builder setStyle(int style) {
			this.params.style = style;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.params.title = title;
			return this;
		}

		public Builder setType(int type) {
			this.params.type = type;
			return this;
		}
	}
	
	public static class ListItem{
		public String label;
		public String subLabel;
		public String hint;
		public String detail;
		public int iconRes;
		public boolean checked;
		/**
		 * Defaults to multi-line text input.
		 */
		public int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		public EditText editText;
		
		public ListItem(String label,String subLabel,String hint,String detail,int iconRes, boolean checked){
			this.label = label;
			this.subLabel = subLabel;
			this.hint = hint;
			this.detail = detail;
			this.iconRes = iconRes;
			this.checked = checked;
		}
	}
	
	/**
	 * Gives both callbacks empty bodies, so a subclass overrides only the one it needs.
	 */
	public static abstract class SimpleDialogCallback implements DialogCallback{
		@Override
		public void onItemClick(EasyDialog invoker,Object data,Object checked, int which) {
		}
		@Override
		public void onButtonClick(EasyDialog invoker,Object data,Map<String,Object> values, int which) {
		}
	}

	public interface DialogCallback{
		void onItemClick(EasyDialog invoker,Object data,Object checked, int which);
		void onButtonClick(EasyDialog invoker,Object data,Map<String,Object> values, int which);
	}
	
}

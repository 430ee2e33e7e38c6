package org.dorlerio.android.dialog;

import android.content.Context;
import android.view.View;

import org.dorlerio.android.dialog.EasyDialog.DialogCallback;
import org.dorlerio.android.dialog.EasyDialog.ListItem;

import java.util.List;

/**
 * Builds EasyDialog instances, choosing the layout and theme from a dialog code.
 */
public class DialogFactory {
	
	static class DialogStyle{
		int layoutRes;
		int styleRes;
	}
	
	/**
	 * Fallback codes are derived from this value: +100 is 200 (message), +200 is 300 (edit), and
	 * +400 is 500 (progress).
	 */
	private static int baseCode = 100;
	
	/**
	 * Codes not listed keep the default ed_alert_dialog layout with easy_dialog_style1.
	 */
	private static DialogStyle resolveStyle(int dialogCode){
		int resLayout = R.layout.ed_alert_dialog;
		int resStyle = R.style.easy_dialog_style1;
	
		switch(dialogCode){
			case 200: 
			case 201:{  //messageDialog
				resLayout = R.layout.ed_alert_dialog;
				break;
			}
			case 300:
			case 301:{  //editDialog
				resLayout = R.layout.ed_edit_dialog;
				resStyle = R.style.easy_edit_dialog_style1;
				break;
			}
			case 400:
			case 401:
			case 402:{  //listDialog
				resLayout = R.layout.ed_list_dialog;
				break;
			}
			case 403:
			case 404:
			case 405:{  //listDialog without button
				resLayout = R.layout.ed_list_dialog_nobutton;
				break;
			}
			case 500:
			case 501:{  //progressDialog
				resLayout = R.layout.ed_easy_progress_dialog;
				break;
			}
		}
		
		DialogStyle dlgStyle = new DialogStyle();
		dlgStyle.layoutRes = resLayout;
		dlgStyle.styleRes = resStyle;
		return dlgStyle;
	}

	/**
	 * 创建一个自定义dialog
	 * @param context       上下文环境
	 * @param dialogCode     dialog编号
	 * @param dialogType     dialog类型
	 * @param title         标题
	 * @param view          自定义view
	 * @param buttonsArray  按钮
	 * @param callback      回调
	 * @param attachment    附件
	 */
	public static EasyDialog createViewDialog(Context context, int dialogCode, int dialogType, String title,View view,String[] buttonsArray, DialogCallback callback, Object attachment){

		// Any code other than 200 or 201 becomes 200, so view dialogs always use the message
		// layout.
		if(dialogCode != 200 && dialogCode != 201){
			dialogCode = baseCode + 100;
		}
		
		DialogStyle dlgStyle = resolveStyle(dialogCode);
		EasyDialog dialog = new EasyDialog.Builder(context)
									.setTheme(dlgStyle.styleRes)
									.setStyle(dlgStyle.layoutRes)
									.setType(dialogType)
									.setMessage(title)
									.setView(view)
									.setButtons(buttonsArray)
									.setCallback(callback)
									.build();
		if(dialog != null){
			dialog.setData(attachment);
		}
		return dialog;
	}
	
	/**
	 * 创建一个消息类dialog
	 * @param context       上下文环境
	 * @param dialogCode     dialog编号
	 * @param dialogType     dialog类型
	 * @param message       消息内容
	 * @param title         标题
	 * @param buttonsArray  按钮
	 * @param callback      回调
	 * @param attachment    附件
	 */
	public static EasyDialog createMessageDialog(Context context, int dialogCode, int dialogType, String message, CharSequence title,String[] buttonsArray, DialogCallback callback, Object attachment){
		
		if(dialogCode != 200 && dialogCode != 201){
			dialogCode = baseCode + 100;
		}
		
		DialogStyle dlgStyle = resolveStyle(dialogCode);
		EasyDialog dialog = new EasyDialog.Builder(context)
									.setTheme(dlgStyle.styleRes)
									.setStyle(dlgStyle.layoutRes)
									.setType(dialogType)
									.setMessage(message)
									.setTitle(title)
									.setButtons(buttonsArray)
									.setCallback(callback)
									.build();
		if(dialog != null){
			// Message dialogs stay open when the user touches outside them.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setData(attachment);
		}
		return dialog;
	}
	/**
	 * 创建一个进度类dialog
	 * @param context       上下文环境
	 * @param dialogCode     dialog编号
	 * @param dialogType     dialog类型
	 * @param message       消息内容
	 * @param title         标题
	 * @param cancelable    是否可取消
	 * @param attachment    附件
	 */
	public static EasyDialog createConfirmDialog(Context context, int dialogCode, int dialogType, String message, String title, boolean cancelable, Object attachment){
		
		// Any code other than 500 or 501 becomes 500, the progress layout. No buttons or callback
		// are set, and whether it can be cancelled comes from the argument.
		if(dialogCode != 500 && dialogCode != 501){
			dialogCode = baseCode + 400;
		}
		
		DialogStyle dlgStyle = resolveStyle(dialogCode);
		EasyDialog dialog = new EasyDialog.Builder(context)
									.setTheme(dlgStyle.styleRes)
									.setStyle(dlgStyle.layoutRes)
									.setType(dialogType)
									.setMessage(message)
									.setTitle(title)
									.build();
		if(dialog != null){
			dialog.setData(attachment);
			dialog.setCancelable(cancelable);
		}
		return dialog;
	}
	
	/**
	 * 创建一个列表类dialog
	 * @param context       上下文环境
	 * @param dialogCode     dialog编号
	 * @param dialogType     dialog类型
	 * @param title         标题
	 * @param itemsList	  列表项
	 * @param buttonsArray  按钮
	 * @param callback      回调
	 * @param attachment    附件
	 */
	public static EasyDialog createListDialog(Context context, int dialogCode, int dialogType, String title, List<ListItem> itemsList, String[] buttonsArray, DialogCallback callback, Object attachment){
		
		// List codes 400 to 405 keep their list layouts. Any other code than 300 or 301 becomes
		// 300, which resolves to the ed_edit_dialog layout and easy_edit_dialog_style1.
		if(dialogCode != 300 && dialogCode != 301 && (dialogCode < 400 || dialogCode > 405)){
			dialogCode = baseCode + 200;
		}
		
		DialogStyle dlgStyle = resolveStyle(dialogCode);
		EasyDialog dialog = new EasyDialog.Builder(context)
									.setTheme(dlgStyle.styleRes)
									.setStyle(dlgStyle.layoutRes)
									.setType(dialogType)
									.setMessage(title)
									.setItems(itemsList)
									.setButtons(buttonsArray)
									.setCallback(callback)
									.build();
		if(dialog != null){
			dialog.setCanceledOnTouchOutside(false);
			dialog.setData(attachment);
		}
		return dialog;
	}
	
}

/*
 * Keeps one shared AlertDialog with a tiled background and swaps its content layout on each show
 * call. Style 0 shows a message that Back cannot dismiss and starts a thread that cancels the
 * dialog after 1.5 seconds. Style 1 shows the same layout until dismiss is called. Any other style
 * shows a cancelable dialog whose OK button runs the caller's listener and whose cancel button
 * closes it.
 */
package com.evvozo.blockgame;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 通用的消息对话框
 */
public final class MessageDialog implements Runnable {
	/**
	 * Single shared dialog. It is built from the Context passed in, and built anew when a later
	 * call passes another, such as a recreated activity.
	 */
	private static MessageDialog instance;

	private Context context;
	private BitmapDrawable background;
	private Window win;

	AlertDialog dialog;

	private MessageDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
				
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.top_bg_raw);
		//平铺的窗口背景
		background = new BitmapDrawable(bmp);
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		background.setDither(true);
		
		win = dialog.getWindow();
		win.setBackgroundDrawable(background);
	}

	public static MessageDialog getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new MessageDialog(context);
		}

		return instance;
	}

	//关闭显示
	public final void dismiss() {
		dialog.cancel();
	}

	//显示一个消息框
	public final void show(int style, String msg, View.OnClickListener calloutListener) {
		// The dialog is shown first and its content set afterwards, so each call replaces the
		// layout the previous call left.
		dialog.show();

		if (style == 0) { //确认消息，定时关闭
			dialog.setCancelable(false); //禁止响应Back键
			win.setContentView(R.layout.toast_dialog);
			TextView tv = (TextView) win.findViewById(R.id.msg);
			tv.setText(msg);
			// The timer runs this object's run method on a new thread.
			new Thread(this).start();
			
		} else if (style == 1) { //等待消息
			dialog.setCancelable(false);
			win.setContentView(R.layout.toast_dialog);
			TextView tv = (TextView) win.findViewById(R.id.msg);
			tv.setText(msg);					
		} else { //带确认和取消按钮的对话框
			dialog.setCancelable(true);
			win.setContentView(R.layout.normal_dialog);
			
			TextView tv = (TextView) win.findViewById(R.id.msg);
			tv.setText(msg);
			
			ImageButton btnOk = (ImageButton) win.findViewById(R.id.btn_ok);
			ImageButton btnCancel = (ImageButton) win.findViewById(R.id.btn_cancel);
			
			// A null listener leaves the OK button with no click action.
			btnOk.setOnClickListener(calloutListener); //按下确定按钮的响应			
			btnCancel.setOnClickListener(new DialogCancelListener(this)); //按取消按钮
		}
	}

	//1.5秒后自动关闭
	@Override
	public final void run() {
		try {
			Thread.sleep(1500);
			// An interrupt during the sleep skips the cancel and leaves the dialog open.
			dialog.cancel();
		} catch (InterruptedException e) {}
	}
}

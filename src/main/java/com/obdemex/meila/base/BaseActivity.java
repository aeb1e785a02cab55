/*
 * Base activity that routes user-facing messages through a Handler: subclasses call showMyMsgToast
 * with a code and text, and msgHandle later shows a toast or an alert, opens the quiet-hours
 * dialog, or registers push tags from the shared user info. Every branch of the handler uses the
 * activity field, so a subclass must assign it before sending messages. The quiet-hours dialog
 * reports its result through the same message path and passes the chosen times to PushManager. A
 * helper also recolors an EditText hint from a color resource.
 */
package com.obdemex.meila.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.obdemex.meila.R;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Codes carried in Message.what and dispatched by msgHandle; a code with no matching case,
	 * such as CLOSELOGINVIEW here, does nothing when handled.
	 */
	protected static final int SYSALERT = 3;
	protected static final int COMPLETED = 0;
	protected static final int CLOSELOGINVIEW = 1;
	protected static final int SETLOGINPUSHTAG = 4;
	protected static final int SETTINGXINGTIME = 2;
	/**
	 * Context used for toasts, dialogs and push calls; nothing here assigns it, so it stays null
	 * until a subclass sets it.
	 */
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	private void sysShowDialogMsg(String msg) {
		final AlertDialog alert = new AlertDialog.Builder(this.activity)
				.setTitle("我爱每一天，提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				}).create();// 创建对话框
		alert.show();
	}

	/**
	 * Puts the text in a Bundle under "myMsg" and queues it, so callers on any thread can use it;
	 * the UI work runs later on msgHandle's looper.
	 */
	protected void showMyMsgToast(int msgInt, String myMsg) {

		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();

		m.setData(bundle);
		m.what = msgInt;

		msgHandle.sendMessage(m);
	}

	/**
	 * Built while the activity is constructed, so the no-argument Handler binds to that thread's
	 * looper, normally the main thread.
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(activity, myMsg, Toast.LENGTH_SHORT).show();
				break;
			case SYSALERT:
				new android.app.AlertDialog.Builder(activity).setTitle("系统提示").setMessage(myMsg).setPositiveButton("确定", null).show();
				break;
			case SETTINGXINGTIME:

				setunDistur();
				break;
			case SETLOGINPUSHTAG:
				// Tags in order are the occupation value (never null, since the getter falls back
				// to "0"), two fixed tags, then the user number, all passed to
				// PushManager.setTags.
				List<String> tags = new ArrayList<String>();
				tags.add(BasePropertyUtil.userInfo.getOccuValue());
				tags.add("111");
				tags.add("-1");
				tags.add(BasePropertyUtil.userInfo.getUserNo());

				PushManager.setTags(activity.getApplicationContext(), tags);
				break;
			}
		}
	};

	// 弹出免打扰时段设置对话框
	private void setunDistur() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 注意！！必须在显示dialog之后，再设置布局
		window.setContentView(R.layout.bpush_setundistur_time);
		final TimePicker start_picker = (TimePicker) window.findViewById(R.id.start_time_picker);
		final TimePicker end_picker = (TimePicker) window.findViewById(R.id.end_time_picker);
		start_picker.setIs24HourView(true);
		end_picker.setIs24HourView(true);
		// Blocking descendant focus stops the pickers' inner text fields from taking focus, so
		// times are picked by scrolling rather than typed.
		start_picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		end_picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		Button set = (Button) window.findViewById(R.id.btn_set);
		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int startHour = start_picker.getCurrentHour();
				int startMinute = start_picker.getCurrentMinute();
				int endHour = end_picker.getCurrentHour();
				int endMinute = end_picker.getCurrentMinute();

				// All four zero is reported as cancelling, yet the call below still runs, so
				// PushManager receives 0:00 to 0:00.
				if (startHour == 0 && startMinute == 0 && endHour == 0 && endMinute == 0) {
					showMyMsgToast(COMPLETED, "已取消 免打扰时段功能");
				} else if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
					showMyMsgToast(COMPLETED, "第一天的" + startHour + ":" + startMinute + ",第二天的" + endHour + ":" + endMinute);

				} else {
					showMyMsgToast(COMPLETED, startHour + ":" + startMinute + "," + endHour + ":" + endMinute);
				}

				PushManager.setNoDisturbMode(activity.getApplicationContext(), startHour, startMinute, endHour, endMinute);
				alertDialog.cancel();
			}
		});

		Button guide = (Button) window.findViewById(R.id.btn_guide);
		guide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str = "设置免打扰时段。在免打扰时段内,没有消息提示。" + "免打扰时段默认为第一天的23:00到第二天的7:00.\n";
				showMyMsgToast(SYSALERT, str);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();

			}
		});

	}

	@SuppressLint("ResourceAsColor")
	protected void setEditTextHintColor(EditText searchText) {
		// The current hint is read first so the same text can be set back after the hint color
		// changes.
		CharSequence hint = searchText.getHint();
		SpannableString ss = new SpannableString(hint);

		searchText.setHintTextColor(getResources().getColor(R.color.mx_et_hint));

		searchText.setHint(new SpannedString(ss)); // 一定要进行转换,否则属性会消失
	}
}

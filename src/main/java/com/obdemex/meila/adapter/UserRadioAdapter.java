/*
 * Binds a list of users to rows that show an avatar, a name and a single-choice radio button, and
 * records the picked user in userId and amId for callers. Users of type "1" also get a title tap.
 * After a confirm dialog, that tap stores the user in fuserId and posts a message to handler.
 * handler shows a progress dialog and starts a thread that asks UserService to reveal that user's
 * contact for bdId. The thread reports back to msgHandle through showMyMsgToast, which shows an
 * alert on success or a toast otherwise.
 */
package com.obdemex.meila.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.activity.CustomProgressDialog;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class UserRadioAdapter extends BaseAdapter {
	private Context c;
	private LayoutInflater inflater;
	private viewHolder holder;
	private List<UserInfo> userList;
	/**
	 * Position of the chosen row; -1 means none, so no row is checked until the user picks one.
	 */
	private int index = -1;
	/**
	 * Id of the user picked with the radio, for callers to read; empty until a choice is made.
	 */
	public String userId = "";
	/**
	 * Taken from the picked user only when that user has one, so picking a user with amId "7" and
	 * then one with none leaves "7".
	 */
	public String amId = "";
	/**
	 * Id of the user whose contact was confirmed in the dialog; set just before the contact
	 * request is posted and read by its worker thread.
	 */
	public String fuserId = "";
	/**
	 * Given at construction and sent with every contact request.
	 */
	public String bdId="";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * List display options from Options.getListOptions, set once in the constructor.
	 */
	DisplayImageOptions options;
	
	public UserRadioAdapter(Context c, List<UserInfo> userList,String bdId) {
		this.c = c;
		this.userList = userList;
		this.bdId=bdId;
		inflater = LayoutInflater.from(c);
		this.options = Options.getListOptions();
	}

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int idx) {
		return userList.get(idx);
	}

	public long getItemId(int idx) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int idx, View v, ViewGroup vg) {
		holder = new viewHolder();
		if (v == null) {
			v = this.inflater.inflate(R.layout.user_item_list, null);
			holder.nameTxt = (TextView) v
					.findViewById(R.id.appoint_user_name_text);
			holder.selectBtn = (RadioButton) v
					.findViewById(R.id.appoint_user_radio);
			holder.userTopImageView = (ImageView) v
					.findViewById(R.id.appoint_user_left_image);
			v.setTag(holder);
		} else {
			holder = (viewHolder) v.getTag();
		}

		// The avatar URL is WEB_URL, a slash and the user's small-picture path; path "p/a.jpg"
		// gives WEB_URL + "/p/a.jpg". It is loaded into the row's image view on every bind.
		imageLoader.displayImage(
				HttpUrlConnectionUtil.WEB_URL + "/"
						+ userList.get(idx).getUserSPic(),
				holder.userTopImageView, options);

		holder.nameTxt.setText(userList.get(idx).getUserName());
		// Only users of type "1" get the suffix and a title tap that asks to confirm showing their
		// contact.
		if (userList.get(idx).getUserType() != ""
				&& userList.get(idx).getUserType().equals("1")) {
			String sel = "(已选中，查看联系方式)";
			holder.nameTxt.setText(holder.nameTxt.getText() + sel);
			holder.nameTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog alert = new AlertDialog.Builder(c)
							.setTitle("提示")
							.setMessage("确定要查看他的联系方式？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.cancel();
											// The type is read again when OK is pressed, so the
											// list's state at that moment decides whether the
											// request is sent.
											if (userList.get(idx).getUserType() != ""
													&& userList.get(idx)
															.getUserType()
															.equals("1")) {
												// Set before posting, because the handler's worker
												// thread reads the field, not the message.
												fuserId = userList.get(idx).getId();
												handler.obtainMessage(COMMPLET_SHOW_CONTACT).sendToTarget();
												
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
					alert.show();
				}
			});
		} else {
			// A reused row view must not keep the listener of the user it showed before.
			holder.nameTxt.setOnClickListener(null);
		}
		
		// Attached before setChecked below, so that call reaches this listener with the current
		// row's position.
		holder.selectBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Restoring the check of the chosen row while binding is no new choice.
						if (isChecked && UserRadioAdapter.this.index != idx) {
							Toast.makeText(c,
									"您选择的是："
											+ userList.get(idx).getUserName(),
									Toast.LENGTH_LONG).show();
							// Recording the choice before notifyDataSetChanged lets the rebind
							// check only this row and uncheck the one chosen before.
							UserRadioAdapter.this.index = idx;
							userId = userList.get(idx).getId();
							if (userList.get(idx).getAmId() != null) {
								amId = userList.get(idx).getAmId();
							}
							notifyDataSetChanged();
						}
					}

				});
		// Set on every bind, since a reused view may still hold the check state of another row.
		if (index == idx) {
			holder.selectBtn.setChecked(true);
		} else {
			holder.selectBtn.setChecked(false);
		}
		return v;
	}

	
	/**
	 * Codes read by msgHandle: 0 shows a toast, 1 an alert dialog.
	 */
	private static final int COMPLETED = 0 ;
	private static final int COMPLETED_SHOW_ALERT = 1 ;
	/**
	 * Code for handler; it has the same value as COMPLETED_SHOW_ALERT without clashing, since each
	 * goes to a different handler.
	 */
	public static final int COMMPLET_SHOW_CONTACT=1;
    /**
     * Built with no looper argument, so it binds to the thread that builds the adapter, which must
     * have a looper for the dialogs shown here.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	 switch (msg.what)
             {
             	 case COMMPLET_SHOW_CONTACT:
             		// Shown on the handler's thread before the request starts, and cancelled by
             		// the worker thread when the request ends.
             		final CustomProgressDialog dialog = new CustomProgressDialog(c,"正在加载中",R.anim.frame);
                 	dialog.show();
                	 
             		// The network call runs on a new thread; results go back through
             		// showMyMsgToast instead of touching views here.
             		new Thread(new Runnable(){
         				public void run() {
         					UserService userService = new UserService();
         	        		// Needs a signed-in user in BasePropertyUtil.userInfo and the token in
         	        		// USER_TOKEN_STR; bdId and fuserId come from this adapter.
         	        		Map<String, String> regMap = userService.appWantSeeAppointUser(BasePropertyUtil.USER_TOKEN_STR,bdId,BasePropertyUtil.userInfo.getId(),fuserId);

         	        		// Success means a map whose "oprateType" is "0"; its "oprateMsg" is
         	        		// then shown in an alert.
         	        		if (null != regMap && null != regMap.get("oprateType")
         							&& regMap.get("oprateType").equals("0")) {
         	        			showMyMsgToast(COMPLETED_SHOW_ALERT, regMap.get("oprateMsg"));
         					} else {
         						// Any other outcome, including a null map, shows a toast with a
         						// fixed failure text unless the map carries "oprateMsg".
         						String errorStr = "操作失败";
         						if (null != regMap && null != regMap.get("oprateMsg")) {
         							errorStr = regMap.get("oprateMsg");
         						}
         						showMyMsgToast(COMPLETED, errorStr);
         					}
         	        		dialog.cancel();
         				}
         	        }).start();
		             break;
             
             }
            super.handleMessage(msg);
        }
    
    
    };

	
	/**
	 * Puts the text under key "myMsg" and posts it with the given code to msgHandle, so the worker
	 * thread never shows UI itself.
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

	/**
	 * Bound, like handler, to the thread that builds the adapter; unknown codes are ignored.
	 */
	final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			String myMsgStr = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(c, myMsgStr, Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED_SHOW_ALERT:
				sysShowDialogMsg(myMsgStr);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the server message in a titled alert whose only button dismisses it.
	 */
	private void sysShowDialogMsg(String msg) {
		AlertDialog alert = new AlertDialog.Builder(c)
				.setTitle("我爱每一天，提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alert.show();
	}

	
	/**
	 * Views of one row, kept in the row's tag so reuse skips the lookups.
	 */
	public class viewHolder {
		public ImageView userTopImageView;
		public TextView nameTxt;
		public RadioButton selectBtn;
		public ImageView selectImageView;
	}

}

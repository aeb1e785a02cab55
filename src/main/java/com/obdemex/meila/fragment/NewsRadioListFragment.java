/*
 * Lists news of one type, chosen by the bdType, bdBaseType and bdBaseTypea arguments, using
 * NewsRadioAdapter, which exposes the selected item's id as newsId. Page 1 is fetched from
 * UserService on a worker thread, and a SET_NEWSLIST message then builds the adapter on the
 * handler's thread. Two buttons ask for confirmation and then either close the selected
 * appointment on a worker thread or open AppointUserListActivity for it. When fType is "1" both
 * buttons are hidden and fType is also passed to the adapter. Short messages are sent from any
 * thread to msgHandle, which shows them as toasts.
 */
package com.obdemex.meila.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.activity.AppointUserListActivity;
import com.obdemex.meila.activity.CustomProgressDialog;
import com.obdemex.meila.adapter.NewsRadioAdapter;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewsRadioListFragment extends Fragment {
	Activity activity;
	UserService userService;
	private ListView mNewsListView;
	private TextView mNewsListTitleTextView;
	private Button appointCloseButton;
	private Button appointShowUserButton;
	private NewsRadioAdapter mAdapter;
	ImageView detail_loading;
	private String detailId;
	/**
	 * Read from the "text" argument in onCreate.
	 */
	String text;

	private String fType = "";

	private List<NewsEntity> newsList = new ArrayList<NewsEntity>();
	public final static int SET_NEWSLIST = 0;

	public final static int APPOINT_CLOSE_INFO = 1;
	public final static int APPOINT_SHOWUSER_INFO = 2;
	/**
	 * The only code msgHandle acts on; it shares the value 0 with SET_NEWSLIST but goes to a
	 * different handler.
	 */
	private static final int COMPLETED = 0;
	private String bdType = "0";
	/**
	 * The "0" defaults are overwritten in onCreate: "" without arguments, or null when a bundle
	 * lacks the key, since Bundle.getString returns null for a missing key.
	 */
	private String bdBaseType = "0";
	private String bdBaseTypea = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		text = bundle != null ? bundle.getString("text") : "";
		bdType = bundle != null ? bundle.getString("bdType") : "";
		bdBaseType = bundle != null ? bundle.getString("bdBaseType") : "";
		bdBaseTypea = bundle != null ? bundle.getString("bdBaseTypea") : "";
		fType = bundle != null ? bundle.getString("fType") : "";
		userService = new UserService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Fetches only when the list is empty; otherwise it reposts SET_NEWSLIST, which
			// rebuilds the adapter from the current list.
			if (newsList == null || newsList.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Always requests page 1 for the type filters read in onCreate.
						newsList = userService.getNewsListByType(
								BasePropertyUtil.USER_TOKEN_STR,
								BasePropertyUtil.userInfo.getId(), bdType,
								bdBaseType, bdBaseTypea, 1);
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();

			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same fetch as in setUserVisibleHint; it runs once the view is built, whatever is
				// already loaded.
				newsList = userService.getNewsListByType(
						BasePropertyUtil.USER_TOKEN_STR,
						BasePropertyUtil.userInfo.getId(), bdType, bdBaseType,
						bdBaseTypea, 1);
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View EntryView = inflater.inflate(
				R.layout.fragment_radio_button_list, container, false);
		mNewsListView = (ListView) EntryView.findViewById(R.id.newslist_listview);
		mNewsListTitleTextView = (TextView) EntryView
				.findViewById(R.id.newslist_title_text);
		detail_loading = (ImageView) EntryView
				.findViewById(R.id.detail_loading);

		appointCloseButton = (Button) EntryView
				.findViewById(R.id.appoint_close_button);
		appointCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 询问处理
				AlertDialog alert = new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("确定要关闭选中的预约？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
										if (mAdapter != null
												&& mAdapter.newsId != "") {
											detailId = mAdapter.newsId;
											handler.obtainMessage(
													APPOINT_CLOSE_INFO)
													.sendToTarget();
										} else {
											String errorStr = "请选择你要操作的信息。";
											showMyMsgToast(COMPLETED, errorStr);
										}
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
				alert.show();
			}
		});
		appointShowUserButton = (Button) EntryView
				.findViewById(R.id.appoint_showuser_button);
		appointShowUserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 询问处理
				AlertDialog alert = new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("确定要查该信息的预约人员？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
										if (mAdapter != null
												&& mAdapter.newsId != "") {
											// Same selection check as the close button; detailId
											// is read when the user-list screen is opened.
											detailId = mAdapter.newsId;
											handler.obtainMessage(
													APPOINT_SHOWUSER_INFO)
													.sendToTarget();
										} else {
											String errorStr = "请选择你要操作的信息。";
											showMyMsgToast(COMPLETED, errorStr);
										}
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
				alert.show();
			}
		});
		
		// The null check comes first, so a missing fType keeps both buttons visible.
		if (fType != null && fType.equals("1")) {
			appointCloseButton.setVisibility(View.GONE);
			appointShowUserButton.setVisibility(View.GONE);
		}
		initData();
		return EntryView;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				// The loading image is hidden as soon as any list result arrives.
				detail_loading.setVisibility(View.GONE);
				if (fType != null && fType.equals("1")) {
					mAdapter = new NewsRadioAdapter(activity, newsList, fType);
				} else {
					mAdapter = new NewsRadioAdapter(activity, newsList);
				}
				mNewsListView.setAdapter(mAdapter);
				break;
			case APPOINT_CLOSE_INFO:
				// The progress dialog is shown on the handler's thread and cancelled by the worker
				// once the close request returns.
				CustomProgressDialog dialog = new CustomProgressDialog(
						activity, "正在加载中", R.anim.frame);
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserService userService = new UserService();
						Map<String, String> regMap = userService
								.closeAppointNewsInfo(
										BasePropertyUtil.USER_TOKEN_STR,
										detailId,
										BasePropertyUtil.userInfo.getId());
						// Success means oprateType equals "0", and the server's oprateMsg is
						// shown; otherwise a fixed failure text is shown unless the server sent an
						// oprateMsg.
						if (regMap != null && regMap.get("oprateType") != null
								&& regMap.get("oprateType").equals("0")) {
							// Called from the worker thread; showMyMsgToast passes the text to
							// msgHandle, which makes the Toast on its own thread.
							showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
						} else {
							String errorStr = "操作失败";
							if (regMap != null
									&& regMap.get("oprateMsg") != null) {
								errorStr = regMap.get("oprateMsg");
							}
							showMyMsgToast(COMPLETED, errorStr);
						}
						dialog.cancel();
					}
				}).start();
				break;

			case APPOINT_SHOWUSER_INFO:
				Intent intent = new Intent(activity,
						AppointUserListActivity.class);
				// Passes detailId, bdType and bdBaseType, the last under the key
				// "com.obdemex.meila.bdBType"; bdBaseTypea is not passed.
				intent.putExtra("com.obdemex.meila.detailId", detailId);
				intent.putExtra("com.obdemex.meila.bdType", bdType);
				intent.putExtra("com.obdemex.meila.bdBType", bdBaseType);
				activity.startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Read only by handlerNewsList below; no code here changes it from 1.
	 */
	private Integer pageNo = 1;

	// 按当前页码重新获取列表信息
	Handler handlerNewsList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replaces newsList but does not rebuild or update mAdapter; the fetch runs on this
			// handler's thread.
			newsList = userService.getNewsListByType(
					BasePropertyUtil.USER_TOKEN_STR,
					BasePropertyUtil.userInfo.getId(), bdType, bdBaseType,
					bdBaseTypea, pageNo);
		}
	};

	// 显示友好提示信息
	private void showMyMsgToast(int msgInt, String myMsg) {
		// 将要返回的代码保存为一个Message对象，然后由handler对象中转
		Bundle bundle = new Bundle();
		// The key "myMsg" must match the key msgHandle reads.
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		// The what code picks msgHandle's branch; any value other than COMPLETED is received but
		// shows nothing.
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

	final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(activity, myMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 系统消息提示
	 * 
	 * @param msg 提示内容
	 */
	private void sysShowDialogMsg(String msg) {
		// A one-button dialog whose only action is to close itself.
		AlertDialog alert = new AlertDialog.Builder(activity).setTitle("我爱每一天，提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alert.show();
	}
}

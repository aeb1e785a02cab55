/*
 * Second registration step for a personal account: birthday, sex, occupation and an avatar from
 * the gallery. onCreate requires a logged-in user, builds the views, and loads the occupation
 * options on a worker thread; mMainHandler fills the spinner when they arrive. Submit sends the
 * values on another worker thread. On success it updates the shared userInfo, including a
 * recomputed age, and posts USER_REG_OK to open the main screen and finish.
 */
package com.obdemex.meila.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.BaseTools;
import com.obdemex.meila.util.BaseStrImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人注册第二步：生日、性别、职业、头像。
 */
public class MxUserRegOneNextActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler codes: 0 means the occupation lists are ready, 1 means the submit succeeded.
	 */
	public static final int USER_REG_ZYSEL = 0;
	public static final int USER_REG_OK = 1;
	/**
	 * Request code for the avatar gallery pick; onActivityResult matches on it.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;

	private TextView backTv, titleTv, bornTv;
	private ImageView headIv;
	private RadioGroup sexGroup;
	private Spinner spinner;
	private Button submitButton;

	public UserService userService;
	private UserInfo userInfo;
	/**
	 * Parallel lists: workListValue.get(i) is the code sent for the label workListLable.get(i)
	 * shown at spinner position i.
	 */
	public List<String> workListValue = new ArrayList<String>();
	public List<String> workListLable = new ArrayList<String>();

	/**
	 * Birthday state with a zero-based month, so the initial display is 1990-01-01.
	 */
	private int mYear = 1990;
	private int mMonth = 0;
	private int mDay = 1;
	/**
	 * "0" for male and "1" for female. It defaults to male until the radio group reports a change.
	 */
	private String sexStr = "0";
	/**
	 * The latest decoded avatar. It stays null if nothing was picked, and then an empty string is
	 * sent.
	 */
	private Bitmap headBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_one_next);
		activity = this;
		userService = new UserService();

		userInfo = BasePropertyUtil.userInfo;
		if (userInfo == null) {
			// 自动登录失败，去登录
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		initView();
		initWorkSel();
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("完善个人资料");

		headIv = (ImageView) findViewById(R.id.reg_one_head_iv);
		headIv.setOnClickListener(this);
		bornTv = (TextView) findViewById(R.id.reg_one_born_tv);
		bornTv.setOnClickListener(this);
		updateDisplay();

		// 男 "0" / 女 "1"
		sexGroup = (RadioGroup) findViewById(R.id.reg_one_sex_rg);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the woman button, including -1 when the group is
				// cleared, maps to "0".
				if (checkedId == R.id.reg_one_sex_woman) {
					sexStr = "1";
				} else {
					sexStr = "0";
				}
			}
		});

		spinner = (Spinner) findViewById(R.id.reg_one_work_sp);
		submitButton = (Button) findViewById(R.id.reg_one_submit_btn);
		submitButton.setOnClickListener(this);
	}

	// 职业下拉：index 0 为值，index 1 为显示
	private void initWorkSel() {
		new Thread(new Runnable() {
			public void run() {
				List<List> workList = userService.getLoginUserWorkSel();
				// On a null or short result both lists stay empty, and the spinner is still given
				// an empty adapter.
				if (workList != null && workList.size() > 1) {
					workListValue = (List<String>) workList.get(0);
					workListLable = (List<String>) workList.get(1);
				}
				// Posted whether or not loading succeeded, so the spinner always gets an adapter.
				mMainHandler.obtainMessage(USER_REG_ZYSEL).sendToTarget();
			}
		}).start();
	}

	public Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_REG_ZYSEL:
				ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, workListLable);
				arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrAdapter);
				break;
			case USER_REG_OK:
				startActivity(new Intent(activity, UserMainActivity.class));
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateDisplay() {
		// Formats the date as yyyy-MM-dd with zero padding: 1990, mMonth 11 and mDay 9 give
		// "1990-12-09". This text is the birthday that submitInfo sends and stores.
		bornTv.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_one_born_tv:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			}, mYear, mMonth, mDay).show();
			break;
		case R.id.reg_one_head_iv:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
			break;
		case R.id.reg_one_submit_btn:
			submitInfo();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a URI is used. If decoding fails, the previous avatar stays.
		if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Bitmap bm = decodeUri(data.getData());
			if (bm != null) {
				headBitmap = bm;
				headIv.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 按比例缩小读入相册图片，长边不超过480
	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The dimensions are read first without pixels. The stream is then reopened, because
			// that decode consumed it.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// Doubles the sample size until both sides fit within 480. A 1200x900 image gives
			// 600x450 at 2, which is still too wide, then 300x225 at 4, so the sample is 4.
			while (opts.outWidth / sample > 480 || opts.outHeight / sample > 480) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void submitInfo() {
		final String born = bornTv.getText().toString();
		final String sex = sexStr;
		int pos = spinner.getSelectedItemPosition();
		final String work;
		final String workLable;
		// With a valid position, its code and label are used, and a leading "职业：" prefix is cut
		// off so that only the text after it is stored as the label.
		if (pos >= 0 && pos < workListValue.size()) {
			work = workListValue.get(pos);
			String lable = workListLable.get(pos);
			workLable = lable.startsWith("职业：") ? lable.substring(3) : lable;
		} else {
			// With no loaded options or no selection, the user's current occupation code and label
			// are sent again.
			work = userInfo.getOccuValue();
			workLable = userInfo.getOccuLable();
		}
		// Every value is captured on the main thread before the worker starts, so later changes on
		// screen do not affect this submit.
		final Bitmap bm = headBitmap;

		final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String headpic = "";
				if (bm != null) {
					headpic = BaseStrImageUtil.encode(bm);
				}
				Map<String, String> regMap = userService.updateRegOneNextUserInfo(
						BasePropertyUtil.USER_TOKEN_STR, userInfo.getId(), born, sex, work, headpic);
				dialog.cancel();
				// Success means oprateType is "0". The shared userInfo is then updated to match
				// what was sent.
				if (regMap != null && "0".equals(regMap.get("oprateType"))) {
					userInfo.setSex(sex);
					userInfo.setOccuValue(work);
					userInfo.setOccuLable(workLable);
					userInfo.setBornDateStr(born);
					// BaseTools recomputes the age from the new birthday; the current age is
					// passed in as well.
					userInfo.setAge(BaseTools.getUpdateUserAge(born, userInfo.getAge()));
					showMyMsgToast(COMPLETED, "操作成功！");
					mMainHandler.obtainMessage(USER_REG_OK).sendToTarget();
				} else {
					String errorStr = "操作失败";
					// On failure, shows the server's oprateMsg if there is one, otherwise a
					// generic failure text.
					if (regMap != null && regMap.get("oprateMsg") != null)
						errorStr = regMap.get("oprateMsg");
					showMyMsgToast(COMPLETED, errorStr);
				}
			}
		}).start();
	}
}

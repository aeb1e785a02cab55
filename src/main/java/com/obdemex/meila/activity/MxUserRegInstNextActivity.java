/*
 * Second registration step for a studio account: it collects a name, category, founding date, a
 * logo from the gallery, address, QQ and phone for the logged-in user. onCreate requires
 * BasePropertyUtil.userInfo, builds the views, and starts a worker thread that loads the category
 * options; mMainHandler fills the spinner when USER_REG_ZYSEL arrives. Submit runs the upload on
 * another worker thread. On success it copies the values into the shared userInfo and posts
 * USER_REG_OK, which opens the main screen and closes this one.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.util.BaseStrImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 影楼注册第二步：影楼名称、类别、成立日期、标志、地址、QQ、电话。
 */
public class MxUserRegInstNextActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler codes: 0 means the category lists are ready, 1 means the submit succeeded.
	 */
	public static final int USER_REG_ZYSEL = 0;
	public static final int USER_REG_OK = 1;
	/**
	 * Request code for the gallery pick; onActivityResult matches on it.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;

	private TextView backTv, titleTv, dateTv;
	private ImageView logoIv;
	private EditText nameEditText, addressEditText, qqEditText, telEditText;
	private Spinner spinner;
	private Button submitButton;

	public UserService userService;
	private UserInfo userInfo;
	/**
	 * Parallel lists filled from the server: typeListValue.get(i) is the code sent for the label
	 * typeListLable.get(i) shown at spinner position i.
	 */
	public List<String> typeListValue = new ArrayList<String>();
	public List<String> typeListLable = new ArrayList<String>();

	/**
	 * Date picker state. mMonth is zero-based, as DatePickerDialog uses it, so the initial display
	 * is 2016-01-01.
	 */
	private int mYear = 2016;
	private int mMonth = 0;
	private int mDay = 1;
	/**
	 * The latest decoded gallery image. It stays null if nothing was picked, and then an empty
	 * logo string is sent.
	 */
	private Bitmap logoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_inst_next);
		activity = this;
		userService = new UserService();

		userInfo = BasePropertyUtil.userInfo;
		// Submit needs userInfo.getId(), so without a logged-in user the screen goes to login and
		// skips all setup.
		if (userInfo == null) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		initView();
		initTypeSel();
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("完善影楼资料");

		logoIv = (ImageView) findViewById(R.id.reg_inst_logo_iv);
		logoIv.setOnClickListener(this);
		nameEditText = (EditText) findViewById(R.id.reg_inst_name_et);
		addressEditText = (EditText) findViewById(R.id.reg_inst_address_et);
		qqEditText = (EditText) findViewById(R.id.reg_inst_qq_et);
		telEditText = (EditText) findViewById(R.id.reg_inst_tel_et);
		dateTv = (TextView) findViewById(R.id.reg_inst_date_tv);
		dateTv.setOnClickListener(this);
		// Shows the default date before the picker has ever been opened.
		updateDisplay();

		spinner = (Spinner) findViewById(R.id.reg_inst_type_sp);
		submitButton = (Button) findViewById(R.id.reg_inst_submit_btn);
		submitButton.setOnClickListener(this);
	}

	// 影楼类别下拉：index 0 为值，index 1 为显示
	private void initTypeSel() {
		new Thread(new Runnable() {
			public void run() {
				List<List> typeList = userService.getLoginUserInstTypeSel();
				// On a null or short result the lists stay empty, and the spinner still gets an
				// adapter with no items. The lists are replaced on the worker thread before the
				// message is posted, so the handler reads the new ones.
				if (typeList != null && typeList.size() > 1) {
					typeListValue = (List<String>) typeList.get(0);
					typeListLable = (List<String>) typeList.get(1);
				}
				// Posted whether or not loading succeeded, so the spinner always receives an
				// adapter.
				mMainHandler.obtainMessage(USER_REG_ZYSEL).sendToTarget();
			}
		}).start();
	}

	public Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_REG_ZYSEL:
				ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, typeListLable);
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
		// Formats the date as yyyy-MM-dd with zero padding: year 2016, mMonth 2 and mDay 5 give
		// "2016-03-05". This text is also the date value that submitInfo sends.
		dateTv.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_inst_date_tv:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			}, mYear, mMonth, mDay).show();
			break;
		case R.id.reg_inst_logo_iv:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
			break;
		case R.id.reg_inst_submit_btn:
			submitInfo();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled picks and other request codes. If decoding fails, the previous logo is
		// kept.
		if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Bitmap bm = decodeUri(data.getData());
			if (bm != null) {
				logoBitmap = bm;
				logoIv.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 按比例缩小读入相册图片，长边不超过480
	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels. The stream is
			// then closed and reopened, because the first decode has consumed it.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// Doubles the sample size until both sides are at most 480. For a 2000x1500 image the
			// sizes go 1000, then 500, then 250, so the sample is 8 and the decoded image is about
			// 250x187.
			int sample = 1;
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
		final String instName = nameEditText.getText().toString().trim();
		// Only the name is required; every other text field may be empty.
		if ("".equals(instName)) {
			showMyMsgToast(COMPLETED, "影楼名称不能为空！");
			return;
		}
		final String born = dateTv.getText().toString();
		final String address = addressEditText.getText().toString();
		final String qq = qqEditText.getText().toString();
		final String tel = telEditText.getText().toString();
		int pos = spinner.getSelectedItemPosition();
		// Maps the spinner position to its code. If no categories were loaded or nothing is
		// selected, "0" is sent.
		final String work = (pos >= 0 && pos < typeListValue.size()) ? typeListValue.get(pos) : "0";
		// Every field is read into a final on the main thread before the worker starts, so later
		// edits do not change this submit.
		final Bitmap bm = logoBitmap;

		final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String headpic = "";
				if (bm != null) {
					// The logo is encoded to a string by BaseStrImageUtil on the worker thread,
					// not the main thread.
					headpic = BaseStrImageUtil.encode(bm);
				}
				Map<String, String> regMap = userService.updateRegInstNextUserInfo(
						BasePropertyUtil.USER_TOKEN_STR, userInfo.getId(), born, instName, work,
						headpic, address, qq, tel);
				dialog.cancel();
				// Success means the response has oprateType "0". The shared userInfo then takes
				// the new values and an inst check type of "1".
				if (regMap != null && "0".equals(regMap.get("oprateType"))) {
					userInfo.setInstCheckType("1");
					userInfo.setUserRealName(instName);
					userInfo.setUserConAddress(address);
					userInfo.setUserConQQ(qq);
					userInfo.setUserConTel(tel);
					userInfo.setBornDateStr(born);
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

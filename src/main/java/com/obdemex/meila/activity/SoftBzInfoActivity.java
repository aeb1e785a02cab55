/*
 * Info screen that shows the app name from resources and the version name from the package
 * manager, with a back button that closes it.
 */
package com.obdemex.meila.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;

/**
 * 软件信息：应用名称和版本号。
 */
public class SoftBzInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView backTv, titleTv, nameTv, versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soft_bz_info);
		activity = this;

		initView();
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("软件信息");

		nameTv = (TextView) findViewById(R.id.soft_bz_name_tv);
		nameTv.setText(getString(R.string.app_name));
		versionTv = (TextView) findViewById(R.id.soft_bz_version_tv);
		versionTv.setText("版本号：" + getVersionName());
	}

	// 取当前版本名称
	private String getVersionName() {
		// Stays empty if the package lookup fails or versionName is unset, so the label then reads
		// only "版本号：".
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}

/*
 * Shows the About screen. onCreate looks up the back arrow, the version label and the
 * user-agreement button, wires both clickable views to this activity, and fills in the version
 * text. onClick then either closes the screen or opens UserAgreementActivity.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.util.Utils;
import com.torlazo.zalsatec.R;

/**
 * 核心功能：关于界面
 * 1.显示APP版本
 * 2.用户协议，跳转至UserAgreementActivity
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private ImageView about_back = null;
	private TextView appVersion = null;
	private Button user_protocol = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		about_back = (ImageView) findViewById(R.id.about_back);
		appVersion = (TextView) findViewById(R.id.app_version);
		user_protocol = (Button) findViewById(R.id.user_protocol);
		about_back.setOnClickListener(this);
		user_protocol.setOnClickListener(this);
		// The localized prefix and the version name are joined with no separator, so any space has
		// to come from the string resource.
		appVersion.setText(getString(R.string.setting_current_version)
				+ Utils.getVersionName(this));
	}

	@Override
	public void onClick(View view) {
		// The click is handled by view id; clicks from any other view are ignored.
		if (view.getId() == R.id.about_back) {
			finish();
		} else if (view.getId() == R.id.user_protocol) {
			startActivity(new Intent(this, UserAgreementActivity.class));
		}
	}
}

/*
 * Start screen that chooses the first activity from the saved login mode, then closes itself.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

public class AppStart extends Activity {
	public Params mParams = Params.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		if (mParams.isLoginPublicCloud()) {
			// On public cloud, a first launch opens HelpActivity and setFirstTime is called right
			// after; other launches go to AuthActivity.
			if (mParams.getFirstTime()) {
				startActivity(new Intent(AppStart.this, HelpActivity.class));
				mParams.setFirstTime();
			} else {
				startActivity(new Intent(AppStart.this, AuthActivity.class));
			}
		}else{
			DynamicURI duri = DynamicURI.getInstance();
			// Otherwise an empty master URI sends the user to ErweimaActivity, and a set one goes
			// to AuthActivity.
			if (duri.getMasterURI().isEmpty()) {
				startActivity(new Intent(AppStart.this,ErweimaActivity.class));
			}else{
				startActivity(new Intent(AppStart.this, AuthActivity.class));
			}
		}
		// Finishing removes this screen from the back stack, so pressing back from the next screen
		// does not return here.
		finish();
	}
}

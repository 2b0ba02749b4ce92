/*
 * Displays the agreement layout; the on-screen back button finishes the activity.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torlazo.zalsatec.R;

/**
 * Shows the user agreement; back closes it.
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_useragreement_acitivty);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity just as the system back key does.
                finish();
            }
        });
    }
}

// Stand-in for the Gstar CAD SDK's drawing viewer (a CAD system, not rebuilt here). It shows the
// drawing's file name and size, and that no CAD viewer is available to draw it.
package com.gstar.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class GstarCadFilesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("fileName"));
        TextView text = new TextView(this);
        text.setText(file.getName() + "\n" + file.length() + " bytes\n\nNo CAD viewer is available to draw this file.");
        setContentView(text);
    }
}

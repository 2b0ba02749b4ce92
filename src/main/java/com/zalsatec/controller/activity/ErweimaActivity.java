package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalsatec.util.DynamicURI;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Private-cloud setup by QR code: the user picks or takes a photo of a QR code that carries the
 * server address. A valid address is stored as the master URI, as ServerSettingsActivity does,
 * and sign-in follows. "Manual" opens ServerSettingsActivity instead.
 */
public class ErweimaActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_erweima);
        findViewById(R.id.scan_erweima).setOnClickListener(this);
        findViewById(R.id.manual_operation).setOnClickListener(this);
    }

    /**
     * Where the camera writes its photo; a fixed name, so it is found again after a restart.
     */
    private File cameraFile() {
        File dir = getExternalCacheDir();
        return new File(dir != null ? dir : getCacheDir(), "erweima.jpg");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.manual_operation) {
            startActivity(new Intent(this, ServerSettingsActivity.class));
            finish();
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
            Intent chooser = Intent.createChooser(pick, getString(R.string.erweima_scan));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            startActivityForResult(chooser, REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        // A picked image comes as the result's data; a camera photo is in cameraFile().
        Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(cameraFile());
        String address = decode(uri);
        if (address == null) {
            Toast.makeText(this, R.string.erweima_noinformation, Toast.LENGTH_SHORT).show();
        } else if (!ServerSettingsActivity.sURIPattern.matcher(address).matches()) {
            Toast.makeText(this, R.string.erweima_error, Toast.LENGTH_SHORT).show();
        } else {
            DynamicURI.getInstance().setMasterURI(address);
            Toast.makeText(this, R.string.erweima_success, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, AuthActivity.class));
            finish();
        }
    }

    /**
     * Returns the QR code's text, or null when the image holds none. Large photos are scaled
     * down to about 1024 pixels first.
     */
    private String decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            bitmap.recycle();
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(image, hints).getText().trim();
        } catch (Exception e) {
            return null;
        }
    }
}

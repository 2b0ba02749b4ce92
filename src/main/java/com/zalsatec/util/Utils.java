/*
 * Gathers static helpers used across the app: file-type icons chosen by extension, SHA-256 of one
 * file range, parsing of size text, app version and dp-to-pixel conversion, stream copying into
 * files, shrinking bitmaps to a byte limit, and full-width to half-width text. The helpers share
 * no state. The two icon arrays are read together by index, and both public copy methods go
 * through one private copy routine.
 */
package com.zalsatec.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsatec.util.codec.DigestUtils;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Extensions of each file-type icon; ICON_IDS holds the small and large icon in the same order.
     */
    private static final String[] ICON_EXTS = {" doc docx wps rtf ", " xls xlsx ", " ppt pptx ", " pdf ",
            " txt log ", " html htm ", " xml ", " jpg jpeg png gif bmp webp tif tiff ",
            " mp3 wav wma flac ape aac m4a amr ogg ", " mp4 3gp mov asf f4v wmv flv rmvb rm mkv mpg mpeg vob avi m4v ",
            " rar zip 7z tar gz ", " apk ", " exe ", " psd ", " ai ", " au ", " ini "};
    /**
     * Row i belongs to ICON_EXTS[i], so adding a file type means adding an entry at the same
     * position in both arrays.
     */
    private static final int[][] ICON_IDS = {
            {R.drawable.icon_file_word, R.drawable.icon_file_word_large},
            {R.drawable.icon_file_xlsx, R.drawable.icon_file_xlsx_large},
            {R.drawable.icon_file_ppt, R.drawable.icon_file_ppt_large},
            {R.drawable.icon_file_pdf, R.drawable.icon_file_pdf_large},
            {R.drawable.icon_file_txt, R.drawable.icon_file_txt_large},
            {R.drawable.icon_file_html, R.drawable.icon_file_html_large},
            {R.drawable.icon_file_xml, R.drawable.icon_file_xml_large},
            {R.drawable.icon_file_pic, R.drawable.icon_file_pic_large},
            {R.drawable.icon_file_music, R.drawable.icon_file_music_large},
            {R.drawable.icon_file_video, R.drawable.icon_file_video_large},
            {R.drawable.icon_file_rar, R.drawable.icon_file_rar_large},
            {R.drawable.icon_file_apk, R.drawable.icon_file_apk_large},
            {R.drawable.icon_file_exe, R.drawable.icon_file_exe_large},
            {R.drawable.icon_file_psd, R.drawable.icon_file_psd_large},
            {R.drawable.icon_file_ai, R.drawable.icon_file_ai_large},
            {R.drawable.icon_file_au, R.drawable.icon_file_au_large},
            {R.drawable.icon_file_ini, R.drawable.icon_file_ini_large}};

    private static int icon(String ext, int size) {
        // The padding makes only whole words match: "DOCX" becomes " docx ", which matches row 0,
        // while "doc" cannot match inside "docx". An empty extension gives two spaces, which no
        // entry contains, so it falls through to the unknown icon. Locale.US keeps lowercasing
        // independent of the device language.
        String key = (" " + ext + " ").toLowerCase(Locale.US);
        for (int i = 0; i < ICON_EXTS.length; i++) {
            // The first row that contains the key wins.
            if (ICON_EXTS[i].contains(key)) {
                return ICON_IDS[i][size];
            }
        }
        // Size 0 selects the small icon; any other size selects the large one.
        return size == 0 ? R.drawable.icon_file_unknow : R.drawable.icon_file_unknow_large;
    }

    /**
     * Small file-type icon for an extension; unknown extensions get icon_file_unknow.
     */
    public static int getResId(String ext) {
        return icon(ext, 0);
    }

    public static int getLargeResId(String ext) {
        return icon(ext, 1);
    }

    public static int getRes(String fileName) {
        return getResId(FilePreviewUtil.getFileExtension(fileName));
    }

    public static String getFileName(String path) {
        return StringUtils.extractFilename(path);
    }

    /**
     * SHA-256 hex of count bytes from offset, the hash of one upload part.
     */
    public static String getHashCode(File file, long offset, int count) throws IOException {
        // readFully throws EOFException when fewer than count bytes remain after offset, so the
        // last part must be given its real length. The whole part is held in memory at once.
        try (RandomAccessFile stream = new RandomAccessFile(file, "r")) {
            byte[] buffer = new byte[count];
            stream.seek(offset);
            stream.readFully(buffer);
            return DigestUtils.sha256Hex(buffer);
        }
    }

    /**
     * Inverse of Storage.toUnit: "1.50 MB" gives 1572864. Unreadable text gives 0.
     */
    public static long size2long(String size) {
        // Splitting on any run of whitespace turns "1.50 MB" into the number and the unit.
        String[] parts = size.trim().split("\\s+");
        try {
            // A comma decimal is accepted, so "1,5 KB" parses as 1.5. Empty text fails to parse
            // and gives 0.
            double value = Double.parseDouble(parts[0].replace(',', '.'));
            // A missing unit gives index 0 (bytes). An unknown unit gives -1, which Math.max below
            // also treats as bytes. So "2 KB" is 2 × 1024 = 2048, and "2 XB" is 2.
            int unit = parts.length < 2 ? 0
                    : Arrays.asList("BYTES", "KB", "MB", "GB", "TB").indexOf(parts[1].toUpperCase(Locale.US));
            // The cast drops any fraction of a byte.
            return (long) (value * Math.pow(1024, Math.max(unit, 0)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package cannot be found.
            return "";
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies src to dest, creating dest's folders. Failures are only logged.
     */
    public static void copyFile(String src, String dest) {
        try (InputStream in = new FileInputStream(src)) {
            // copy does not close the input stream; the try-with-resources here closes it.
            copy(in, new File(dest));
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Copies assets/name to the app's files folder, replacing any older copy.
     */
    public static void copyAssetFileToAppSpace(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // FileOutputStream truncates an existing file, so any older copy is overwritten rather
            // than appended to.
            copy(in, new File(context.getFilesDir(), name));
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    private static void copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, opening the output stream below throws, and the calling method logs
            // that failure.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * PNG bytes, halved in size until they fit WeChat's 32 KB thumbnail limit.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect here; only scaling can reduce the size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Each pass halves both sides, so a 400×400 bitmap becomes 200×200 and then 100×100. The
        // loop also ends once a side reaches 1 pixel, so the result can still be larger than 32
        // KB.
        while (out.size() > 32 * 1024 && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return out.toByteArray();
    }

    /**
     * Full-width characters to half-width: U+3000 becomes a space, U+FF01-U+FF5E become ASCII.
     */
    public static String toDBC(String input) {
        if (input == null) {
            // A null input gives null back.
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Subtracting 0xFEE0 maps U+FF01 to '!' (U+0021) and U+FF21 to 'A' (U+0041).
                c[i] -= 0xFEE0;
            }
        }
        return new String(c);
    }
}

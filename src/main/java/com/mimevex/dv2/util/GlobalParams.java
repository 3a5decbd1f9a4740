package com.mimevex.dv2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Screen values stored by MainActivity, album grid constants, and small file, size and time
 * helpers shared by the screens.
 */
public class GlobalParams {
    private static final String TAG = "GlobalParams";

    // Portrait screen size in pixels, density and status bar height, stored by MainActivity.
    public static int WIDTH_PORTRAIT = 0;
    public static int HEIGHT_PORTRAIT = 0;
    public static float DEV_DENSITY = 0;
    public static int STATUS_BAR_HEIGHT = 0;

    // Album grid: items per line, spacing in pixels per item, and the sizes MainActivity derives.
    public static final int ALBUM_CNT_PER_LINE = 4;
    public static final int ALBUM_ITEM_SPACING = 4;
    public static int ALBUM_ITEM_WIDTH = 0;
    public static int ALBUM_ITEM_CONTENT_WIDTH = 0;
    public static int ALBUM_CNT_PRE_PAGE = 0;

    /**
     * Signature permission that a sender must hold to reach the camera receivers before Android 13,
     * where the not-exported flag has no effect. Declared in the manifest.
     */
    public static final String RECEIVER_PERMISSION = "com.mimevex.dv2.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    private static final long SIZE_K = 1024L;
    private static final long SIZE_M = SIZE_K * 1024L;
    private static final long SIZE_G = SIZE_M * 1024L;

    /**
     * Seconds as "mm:ss" below one hour and "hh:mm:ss" from one hour on. Zero or negative gives
     * "00:00". For example, 75 gives "01:15" and 3725 gives "01:02:05".
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = time % 60;
        if (hour == 0) {
            return unitFormat(minute) + ":" + unitFormat(second);
        }
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        if (i >= 0 && i < 10) {
            return "0" + i;
        }
        return "" + i;
    }

    /**
     * Bytes as a short size with a one-letter unit on a 1024 base and at most two decimals, in the
     * "0G/0G" style of the storage labels: 512 gives "512B", 1536 gives "1.5K", 1073741824 gives
     * "1G".
     */
    public static String fileSizeLongToString(long size) {
        DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (size < SIZE_K) {
            return size + "B";
        } else if (size < SIZE_M) {
            return df.format((double) size / SIZE_K) + "K";
        } else if (size < SIZE_G) {
            return df.format((double) size / SIZE_M) + "M";
        }
        return df.format((double) size / SIZE_G) + "G";
    }

    /**
     * Copies the file at from to to. With deleteSource the original is removed after a
     * successful copy; false keeps it.
     */
    public static void copyFile(String from, String to, boolean deleteSource) {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
        } catch (IOException e) {
            GLog.d(TAG, "copyFile() failed: " + from + " -> " + to + " " + e);
            return;
        }
        if (deleteSource) {
            new File(from).delete();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * The MediaStore content URI of an image file, found by its path or inserted when absent.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        return getContentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageFile, "image/jpeg");
    }

    /**
     * The MediaStore content URI of a video file, found by its path or inserted when absent.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        return getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoFile, "video/mp4");
    }

    private static Uri getContentUri(Context context, Uri tableUri, File file, String mimeType) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(tableUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(tableUri, "" + id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // MediaStore refuses a new row's _data path (scoped storage), so the row gets the name and
        // type and the file's bytes are written through it, as MediaStore.Images.Media.insertImage does.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = context.getContentResolver().insert(tableUri, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            copyStream(in, out);
        } catch (IOException e) {
            GLog.d(TAG, "getContentUri() failed: " + filePath + " " + e);
        }
        return uri;
    }

    /**
     * Free space of the phone's external storage, formatted like fileSizeLongToString.
     */
    public static String getSDAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fileSizeLongToString(stat.getAvailableBytes());
    }

    /**
     * Total size of the phone's external storage, formatted like fileSizeLongToString.
     */
    public static String getSDTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fileSizeLongToString(stat.getTotalBytes());
    }
}

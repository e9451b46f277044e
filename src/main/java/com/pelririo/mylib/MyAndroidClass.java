/*
 * Android helpers driven by a Context and file paths. Two set the home or lock screen wallpaper
 * from an image file. One checks the Downloads collection for matching rows. One copies a file
 * into MediaStore images under DCIM/downloads/ and asks the media scanner to index it. Failures
 * come back as a string holding the message and stack trace, not as exceptions, and an empty
 * string means success.
 */
package com.pelririo.mylib;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyAndroidClass {

    public String getHello(String input) { return "hello:" + input; }

    /**
     * A missing file raises FileNotFoundException, which is caught here as an IOException and
     * returned as text.
     */
    public String setWallpaper(String filename, Context myContext){
        try {
            File file = new File(filename);
            FileInputStream ins = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(ins);
            WallpaperManager.getInstance(myContext).setBitmap(bitmap);
            ins.close();
        }catch (IOException e){
            return e.getMessage()+" - "+ExceptionUtil.stackTraceToString(e);
        }
        return "";
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public String setLockScreenWallpaper(String filename, Context myContext){
        try {
            File file = new File(filename);
            FileInputStream ins = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(ins);
            // A null crop hint uses the whole bitmap, true allows backup, and FLAG_LOCK limits the
            // change to the lock screen.
            WallpaperManager.getInstance(myContext).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
            ins.close();
        }catch (IOException e){
            return e.getMessage()+" - "+ExceptionUtil.stackTraceToString(e);
        }
        return "";
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean CheckIfUriExistOnPublicDirectory(Context context,String[] projection,String selection){
        Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    @RequiresApi(api= Build.VERSION_CODES.Q)
    public String copyToMediaStore(String sourcePath,String filename,Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();

            // Rows with the same folder and display name are deleted first, so the insert leaves
            // one entry with that name. Errors during this lookup or deletion are ignored and the
            // insert still runs.
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = {Environment.DIRECTORY_DCIM + "/downloads/", filename};
            try {
                try (Cursor old = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null)) {
                    while (old.moveToNext()) {
                        resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old.getLong(0)), null, null);
                    }
                }
            } catch (Exception e) {
            }
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // The MIME type is PNG whatever sourcePath contains.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/downloads/");

            final Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // Both streams close when the copy ends or fails.
            try (OutputStream fos = resolver.openOutputStream(insertedUri);
                 FileInputStream ins = new FileInputStream(new File(sourcePath))) {
                copy(ins,fos);
            }

            // The scan path is built from the public DCIM directory plus the same subfolder and
            // name. The callback does nothing.
            MediaScannerConnection.scanFile(context,
                    new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/downloads/" + filename}, new String[]{"image/png"},
                    (path, uri) -> {
                    });
            // The method returns only after a further half-second pause.
            Thread.sleep(500);
            return "";
        } catch (Exception ex) {
          return ExceptionUtil.stackTraceToString(ex);
        }
    }

    private static final int EOF = -1;
    /**
     * 4096 bytes per read.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Writes exactly the n bytes each read returned, so a short final read copies no stale buffer
     * data. Returns the total copied.
     */
    private static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}

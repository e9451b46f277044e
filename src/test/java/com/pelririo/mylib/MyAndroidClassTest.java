/*
 * Checks MyAndroidClass against Robolectric's shadows. Wallpapers are read back through the
 * WallpaperManager shadow, and media store rows through the application's ContentResolver. Each
 * input is a small PNG written into a TemporaryFolder, which gives every test its own directory.
 * The library's string results are empty on success and carry an error text on failure, and the
 * tests assert both cases.
 */
package com.pelririo.mylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyAndroidClassTest {
    /**
     * missing.png is never created in this folder, so reading it always fails.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final MyAndroidClass lib = new MyAndroidClass();

    @Test
    public void getHelloPrefixesItsInput() {
        assertEquals("hello:game", lib.getHello("game"));
    }

    @Test
    public void setWallpaperSetsTheHomeScreenOrReportsTheIOException() throws Exception {
        // An empty result means success. Pixel (1,1) of the shadow's bitmap shows the file's
        // colour reached the home screen.
        assertEquals("", lib.setWallpaper(png(0xff00aa00), context));
        assertEquals(0xff00aa00, wallpaper(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));

        String missing = new File(folder.getRoot(), "missing.png").getPath();
        String result = lib.setWallpaper(missing, context);
        // The failure text begins with the path, followed by " - " and the exception.
        assertTrue(result, result.startsWith(missing));
        assertTrue(result, result.contains(" - java.io.FileNotFoundException"));
    }

    @Test
    public void setLockScreenWallpaperSetsOnlyTheLockScreen() throws Exception {
        assertEquals("", lib.setLockScreenWallpaper(png(0xff0000aa), context));
        assertEquals(0xff0000aa, wallpaper(WallpaperManager.FLAG_LOCK).getPixel(1, 1));
        // A null home-screen bitmap shows the lock-screen call left FLAG_SYSTEM untouched.
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void checkIfUriExistFindsOnlyMatchingDownloads() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "puzzle.png");
        // The selection is a raw SQL fragment. IS NOT NULL matches the name just inserted, while
        // IS NULL matches no row.
        assertNotNull(context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));
        String[] projection = {MediaStore.MediaColumns._ID};
        String name = MediaStore.MediaColumns.DISPLAY_NAME;
        assertTrue(MyAndroidClass.CheckIfUriExistOnPublicDirectory(context, projection, name + " IS NOT NULL"));
        assertFalse(MyAndroidClass.CheckIfUriExistOnPublicDirectory(context, projection, name + " IS NULL"));
    }

    @Test
    public void copyToMediaStoreReplacesTheEntryUnderDcimDownloadsOrReportsTheError() throws Exception {
        assertEquals("", lib.copyToMediaStore(png(0xff00aa00), "piece.png", context));
        String source = png(0xffaa0000);
        // The second copy uses the same display name but a different colour, so this test can tell
        // whether the entry was replaced or duplicated.
        assertEquals("", lib.copyToMediaStore(source, "piece.png", context));

        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Environment.DIRECTORY_DCIM is "DCIM", so the expected RELATIVE_PATH is "DCIM/downloads/"
        // with its trailing slash.
        String[] args = {Environment.DIRECTORY_DCIM + "/downloads/", "piece.png"};
        try (Cursor cursor = resolver.query(images, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?", args, null)) {
            // Exactly one row proves the second copy replaced the first rather than adding to it.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // withAppendedId builds the item's content URI from the _ID read out of the cursor.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                // The stored bytes must equal the second source file, not the first.
                assertArrayEquals(Files.readAllBytes(new File(source).toPath()), in.readAllBytes());
            }
        }

        String result = lib.copyToMediaStore(new File(folder.getRoot(), "missing.png").getPath(), "gone.png", context);
        // Unlike setWallpaper, this error text starts with the exception class rather than the
        // path.
        assertTrue(result, result.startsWith("java.io.FileNotFoundException"));
    }

    private Bitmap wallpaper(int which) {
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(which);
    }

    private String png(int color) throws Exception {
        // At 4x4, pixel (1,1), which the wallpaper tests read, exists, and folder.newFile gives
        // each call a distinct name.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        Files.write(file.toPath(), JigsawPuzzleUtil.bitmapToPNGBytes(bitmap));
        return file.getPath();
    }
}

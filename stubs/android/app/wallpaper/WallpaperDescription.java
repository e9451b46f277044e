// Stand-in, on the test class path only: Robolectric 4.18.1's WallpaperManager shadow names this
// SDK 36 class, which SDK 35's android-all lacks. Nothing calls any member of it.
package android.app.wallpaper;

public final class WallpaperDescription {
}

/*
 * Stand-in for the host, not the app: Robolectric 4.18.1's ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription (Android 16), which the SDK 35 android-all jar lacks, so
 * WallpaperManager could not even load under test. This empty class lets it load; the app never uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

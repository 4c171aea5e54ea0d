/*
 * Placeholder: Robolectric 4.18.1's wallpaper shadow names this class, which SDK 35 lacks, so
 * WallpaperManager.getInstance fails without it. Empty, so that Robolectric's own shadow loads.
 */
package android.app.wallpaper;

/**
 * Only this package and class name matter; it declares nothing.
 */
public final class WallpaperDescription {
}

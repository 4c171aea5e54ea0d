package clg.jpop.rinaakiyama;

import android.os.Environment;

/**
 * Folders and keys that Viewer reads.
 */
public class AppSettings {
	/** Holds one folder per album; each keeps its photos in its "data" folder. */
	public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory() + "/albums/";
	/** Where Save writes the shown photo. */
	public static final String SAVED_FOLDER = Environment.getExternalStorageDirectory() + "/SavedPhotos";
	/** The publisher's AdOn licence key; none is issued for this build. */
	public static final String adOnKey = "";
}

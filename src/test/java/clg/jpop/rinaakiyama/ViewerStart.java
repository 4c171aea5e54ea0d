/*
 * Drives Viewer once with real photos and asserts nothing. The files must be in place before the
 * activity is built, since the intent carries only their names, the start index and the album
 * name. The main looper is drained after setup so that start-up work has run before the window is
 * drawn.
 */
package clg.jpop.rinaakiyama;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the viewer as the album screen does: `mvn -B test -Dtest=ViewerStart -Dphotos=DIR`
 * copies DIR's photos to ROOT_FOLDER + DIR's name + "/data/", opens the first, prints its path
 * and writes what the window shows to target/viewer.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerStart {

	@Test
	public void start() throws Exception {
		// Without -Dphotos the property is null, and new File throws NullPointerException.
		File dir = new File(System.getProperty("photos")).getAbsoluteFile();
		File data = new File(AppSettings.ROOT_FOLDER + dir.getName() + "/data/");
		data.mkdirs();
		String[] names = dir.list();
		// Sorting fixes which photo is first, whatever order the file system lists them in.
		Arrays.sort(names);
		StringBuilder pics = new StringBuilder();
		for (String name : names) {
			File photo = new File(dir, name);
			if (photo.isFile()) {
				Files.copy(photo.toPath(), new File(data, name).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				pics.append(pics.length() > 0 ? ";" : "").append(name);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Viewer.class)
				.putExtra("pics", pics.toString()).putExtra("position", 0)
				.putExtra("foldername", dir.getName());
		Viewer viewer = Robolectric.buildActivity(Viewer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With no files, pics is empty, split gives one empty name, and the data folder itself is
		// printed.
		System.out.println("Showing " + new File(data, pics.toString().split(";")[0]));

		View window = viewer.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/viewer.png");
		// PNG is lossless, so the quality of 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

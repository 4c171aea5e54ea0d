/*
 * Shows one photo at a time from an album folder named by the launching Intent, lets the user step
 * backward and forward, set the shown photo as wallpaper or save it as a JPEG, and hosts two
 * banner ads. onCreate splits the semicolon-separated "pics" extra into photos, and setImage
 * builds each path from AppSettings.ROOT_FOLDER, the folder name and "/data/" and decodes it into
 * the shared bitmap field. saveImage and setWallpaper both read that field. Which banner shows is
 * chosen in onResume by locale and a random draw, and is switched again by the Vpon listener when
 * an ad loads or fails.
 */
package clg.jpop.rinaakiyama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import clg.jpop.rinaakiyama2015.R;

import com.adsdk.sdk.banner.AdView;
import com.umeng.analytics.MobclickAgent;
import com.vpon.adon.android.AdListener;
import com.vpon.adon.android.AdOnPlatform;
import com.vpon.adon.android.VponDestroy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class Viewer extends Activity {
	TouchImageView imageView;
	private String[] photos;
	/**
	 * Index into photos; the Prev and Next handlers keep it within 0 to photos.length - 1, but the
	 * starting value from the Intent is used unchecked.
	 */
	int currentPos = 0;
	/**
	 * The decoded current photo, replaced on every setImage; it is null when decodeFile cannot
	 * read the file, which setWallpaper checks for.
	 */
	Bitmap bitmap = null;
	Context context;
	String[] files;
	String[] albumData;
	private com.vpon.adon.android.AdView vponAdView;
	private RelativeLayout adonContainerView;
	private String currentPhoto;
	private String foldername;
	private String adOnKey = AppSettings.adOnKey;

	/**
	 * Banner size handed to the Vpon AdView; onCreate overwrites these defaults by screen size
	 * before the view is built.
	 */
	private int Width = 480;
	private int Height = 75;
	private int photoDrawTextLimit = 999;
	private AdView mobFoxView;

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewer_activity);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The Intent must carry "pics", "position" and "foldername"; a missing "pics" gives null,
		// and split would then throw.
		String pics = b.getString("pics");
		currentPos = b.getInt("position");
		foldername = b.getString("foldername");
		// For example "a.jpg;b.jpg;c.jpg" gives three entries; String.split drops trailing empty
		// strings.
		photos = pics.split(";");

		imageView = (TouchImageView) findViewById(R.id.photo_viewer);

		Button btnPre = (Button) findViewById(R.id.btnPre);
		Button btnNext = (Button) findViewById(R.id.btnNext);
		Button btnWallpaper = (Button) findViewById(R.id.btnWallpaper);
		Button btnSave = (Button) findViewById(R.id.btnSave);

		// Kept so the anonymous listeners below can hand the Activity to Toast and the dialog
		// builder.
		context = this;

		// Needs photos, foldername and imageView already set, so it must stay after them.
		setImage();

		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No wrap-around: at the first photo the button does nothing.
				if (currentPos > 0) {
					currentPos--;
					setImage();
				}

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With three photos currentPos stops at 2.
				if (currentPos < photos.length - 1) {
					currentPos++;
					setImage();
				}
			}
		});

		btnWallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, setWallpaper() ? "set wallpaper done!" : "set wallpaper failed!",
						Toast.LENGTH_SHORT).show();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, saveImage() ? "Saved in "+AppSettings.SAVED_FOLDER : "Save failed", Toast.LENGTH_LONG).show();
			}
		});
		
		// pick the banner size from the smaller screen side
		if (getMinScreenSize() >= 720) {

			// A 1080x1920 screen has a smaller side of 1080, so it gets 720x108; a 600x1024 screen
			// gets 480x72. Each size keeps the same 20:3 shape.
			Width = 720;
			Height = 108;
		} else if (getMinScreenSize() >= 480) {
			Width = 480;
			Height = 72;
		} else {
			Width = 320;
			Height = 48;
		}
		
		
		mobFoxView = (AdView) findViewById(R.id.mobFoxView);
		adonContainerView = (RelativeLayout) findViewById(R.id.vponAd);

		// Built in code with the chosen size and centered inside the vponAd container.
		vponAdView = new com.vpon.adon.android.AdView(this, Width, Height);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		adonContainerView.addView(vponAdView, rl);
		vponAdView.setLicenseKey(adOnKey, AdOnPlatform.TW, true);

		AdListener adListener = new AdListener() {
			@Override
			public void onRecevieAd(com.vpon.adon.android.AdView view) {
				Log.i("AdOn", "OnRecevieAd");
				// A loaded Vpon ad takes the slot from the other banner and is spun once through a
				// full turn.
				adonContainerView.setVisibility(View.VISIBLE);
				mobFoxView.setVisibility(View.GONE);

				rotationHorizontal(0, 360, vponAdView);
			}

			@Override
			public void onFailedToRecevieAd(com.vpon.adon.android.AdView view) {
				Log.i("AdOn", "OnFailesToRecevieAd");
				// On failure the other banner is shown instead.
				adonContainerView.setVisibility(View.GONE);
				mobFoxView.setVisibility(View.VISIBLE);
			}
		};
		vponAdView.setAdListener(adListener);
		Log.i("AdOn SDK Version", vponAdView.getVersion());
	}
	
	/** Returns false, leaving no file, when the photo could not be written. */
	boolean saveImage(){
		// Each save is a new file named by the current time in milliseconds, at JPEG quality 90.
		File myDir = new File(AppSettings.SAVED_FOLDER);    
	    // The result is ignored; if the folder cannot be made, the FileOutputStream throws and the
	    // method returns false.
	    myDir.mkdirs();
	    String fname = System.currentTimeMillis()+".jpg";
	    File file = new File (myDir, fname);
	    // A file with this name exists only if a save ran in the same millisecond.
	    if (file.exists ()) file.delete (); 
	    // Try-with-resources closes the stream before the catch runs, so the partial file can be
	    // deleted there. A null bitmap throws inside the try and also ends up returning false.
	    try (FileOutputStream out = new FileOutputStream(file)) {
	           bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	           out.flush();
	    } catch (Exception e) {
	           e.printStackTrace();
	           file.delete();
	           return false;
	    }
	    return true;
	}
	
	/**
	 * Uses the smaller of width and height in pixels, so the result is the same in portrait and
	 * landscape.
	 */
	public int getMinScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		int x = Math.min(w, h);
		Log.w("min screen", "" + x);
		return x;
	}

	public void rotationHorizontal(int beganDegree, int endDegree,
			final com.vpon.adon.android.AdView targetview) {
		// The depth is minus half the view's height, for example -36 for a 72-pixel banner. The
		// animation runs for one second, speeding up, and its listener does nothing.
		float zDepth = targetview.getHeight() * -0.5f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(beganDegree,
				endDegree, 160.0f, 24f, zDepth, true);
		rotation.setDuration(1000);

		rotation.setInterpolator(new AccelerateInterpolator()); 
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		targetview.startAnimation(rotation);
	}

	public void setImage() {
		// For example, folder "album" and photo "p1.jpg" give ROOT_FOLDER + "album/data/p1.jpg".
		currentPhoto = AppSettings.ROOT_FOLDER + foldername + "/data/" +
				photos[currentPos];
		Log.w("********",currentPhoto);
		// Frees the previous photo's pixels before the next one is decoded.
		if (bitmap != null)
			bitmap.recycle();
		
		bitmap = BitmapFactory.decodeFile(currentPhoto);
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Returns a mutable copy with the text drawn in red at 28 pixels, its baseline at (70, 70);
	 * the input bitmap is left unchanged.
	 */
	public Bitmap drawTextToBitmap(Bitmap bmp,  String mText) {
		  try {
		    Bitmap.Config bitmapConfig =   bmp.getConfig();
		    // set default bitmap config if none
		    if(bitmapConfig == null) {
		      bitmapConfig = Bitmap.Config.ARGB_8888;
		    }
		    // resource bitmaps are imutable, 
		    // so we need to convert it to mutable one
		    bmp = bmp.copy(bitmapConfig, true);
		    Canvas canvas = new Canvas(bmp);
		    // new antialised Paint
		    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		    // text color
		    paint.setColor(Color.RED);
		    // text size in pixels
		    paint.setTextSize(28);
		    // text shadow
		    paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
		    

		    Rect bounds = new Rect();
		    paint.getTextBounds(mText, 0, mText.length(), bounds);
		    int x = (bmp.getWidth() - bounds.width())/6;
		    int y = (bmp.getHeight() + bounds.height())/5;
		    
		    // draw text to the Canvas at a fixed offset
		    canvas.drawText(mText, 70,70 , paint);

		  } catch (Exception e) {
		    // Any failure, such as a null bmp or mText, gives null rather than an exception.
		    return null;
		  }

		  return bmp;
		}

	/** Returns false when there is no photo or the wallpaper could not be set. */
	public boolean setWallpaper() {
		if (bitmap == null)
			return false;
		try {
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		
			int wallWidth = dm.widthPixels;
		    int wallHeight = dm.heightPixels;
		    switch (dm.densityDpi) {
		    case DisplayMetrics.DENSITY_HIGH:
		            Log.i("display", "high");
		            wallHeight-=48;
		            break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		            Log.i("display", "medium/default");
		            wallHeight-=32;
		            break;
		    case DisplayMetrics.DENSITY_LOW:
		            Log.i("display", "low");
		            wallHeight-=24;
		            break;
		    default:
		            Log.i("display", "Unknown density");
		    }
		 
			WallpaperManager wallManager = WallpaperManager
					.getInstance(this);
			// A landscape photo, for example 1600x1200, asks for its own size; a portrait or
			// square photo asks for the screen size, for example 1080x1920.
			if (bitmap.getWidth() > bitmap.getHeight())
				wallManager.suggestDesiredDimensions(bitmap.getWidth(),
						bitmap.getHeight());
			else
				wallManager.suggestDesiredDimensions(dm.widthPixels,
						dm.heightPixels);
			WallpaperManager.getInstance(context)
					.setBitmap(bitmap);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows a cancelable dialog whose single Ok button just dismisses it.
	 */
	public void showAlertDialog(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.show();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);

		// The three-letter ISO country code, for example "TWN" for Taiwan.
		String countryCode = Locale.getDefault().getISO3Country();

		Random random = new Random();
		// Gives 0 to 99; the 85 values below 85 show the Vpon banner, so about 85 of every 100
		// resumes in Taiwan show it.
		int check = random.nextInt(100);

		// in Taiwan the Vpon banner is shown most of the time, elsewhere always the other banner
		if (countryCode.equals("TWN")) {
			if (check < 85) {
				mobFoxView.setVisibility(View.GONE);
				adonContainerView.setVisibility(View.VISIBLE);
			} else {
				adonContainerView.setVisibility(View.GONE);
				mobFoxView.setVisibility(View.VISIBLE);
			}
		} else {
			adonContainerView.setVisibility(View.GONE);
			mobFoxView.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		VponDestroy.remove(this);
		super.onDestroy();

	}

}

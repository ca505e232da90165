/*
 * Live wallpaper service that draws a background image stretched over the surface with fifteen
 * sprites on top. The sprites grow, shrink, fade and rotate, and the scene is redrawn every 40 ms
 * while visible. The background comes from the drawable named by "optionBackground" in the
 * prefsName file, and the growth step per frame from "optionTwo". The service listens for
 * preference changes and re-reads both into fields shared with its engines. Each engine builds its
 * own sprites and keeps a redraw loop going through the service's Handler. Pressing the screen
 * moves a random sprite to the touch point.
 */
package com.weltetro;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.SakuraLiveWallpaperHQ.R;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperActivity extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Used as the preferences file name by the engine, the settings list and UIApplication, so all
	 * three read and write the same file.
	 */
	public static String prefsName;
	Bitmap background;
	
	public float density;
	int screenWidth;
	int screenHeight;

	Random random;

	public void onCreate()
	{
		super.onCreate();

		//** Calculate density
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		random = new Random();
		
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	}
	
	BitmapFactory.Options decodeOptions;
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The changed key is ignored: any change re-reads the background and the step. optionTwo
		// is read from the prefs field the engine assigned, not from the parameter, and must parse
		// as a float.
		String bgName = prefs.getString("optionBackground", getString(R.string.firstPicture));
		scaleStep = Float.valueOf(this.prefs.getString("optionTwo", "0.02"));
		
		// The background is found by resource name, so a stored value such as "bg3" must name a
		// drawable in this package.
		int resID = getResources().getIdentifier(bgName, "drawable", getPackageName());

        background = BitmapFactory.decodeResource(getResources(), resID);
	}
	
	float scaleStep;
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends Engine {
		private final Paint paint = new Paint();
		private final Paint overlayPaint = new Paint();
		private float offsetX;
		private float offsetY;
		private float touchX = -1;
		private float touchY = -1;
		private boolean visible;
		SurfaceHolder surfaceHolder;
		Canvas canvas;
		
		/**
		 * Re-posted by redraw after each frame, which keeps the animation loop going.
		 */
		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				redraw();
			}
		};

		WallpaperEngine() {
			paint.setTextSize(72);
			paint.setAntiAlias(true);
			
			paint.setFilterBitmap(true);
			paint.setDither(true);
			
			
			overlayPaint.setAntiAlias(true);
			overlayPaint.setFilterBitmap(true);
			overlayPaint.setDither(true);
			
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(WallpaperActivity.this);
			onSharedPreferenceChanged(prefs, null);
			
			String bgName = prefs.getString("optionBackground", getString(R.string.firstPicture));
			scaleStep = Float.valueOf(prefs.getString("optionTwo", "0.02"));
			
			int resID = getResources().getIdentifier(bgName, "drawable", getPackageName());

            background = BitmapFactory.decodeResource(getResources(), resID);

			
			// Positions are dp values converted to pixels and rounded by adding 0.5 before
			// truncating: at density 2.0, 20.3333 dp gives 40.67 + 0.5, truncated to 41 px.
			Sprite e1 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e1), (int) (density * 20.3333 + 0.5), (int) (density * 533.3333 + 0.5), 0.8f, 1, 50);
			Sprite e2 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e2), (int) (100 * density + 0.5f), (int) (density * 450.3333 + 0.5), 0.9f, 57, 120);
			Sprite e3 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e3), (int) (120 * density + 0.5f), (int) (density * 500.3333 + 0.5), 0.5f, 27, 180);
			Sprite e4 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e4), (int) (200 * density + 0.5f), (int) (density * 255.3333 + 0.5), 0.7f, 95,220);
			Sprite e5 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e5), (int) (240 * density + 0.5f), (int) (density * 150.3333 + 0.5), 0.4f, 25,20);
			Sprite e6 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e6), (int) (density * 280 + 0.5f), (int) (density * 350.3333 + 0.5), 0.2f, 95,255);
			Sprite e7 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e7), (int) (35 * density + 0.5f), (int) (density * 400.3333 + 0.5), 0.5f, 120,25);
			Sprite e8 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e8), (int) (175 * density + 0.5f), (int) (density * 100.3333 + 0.5), 0.9f, 2,200);
			Sprite e9 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e9), (int) (density * 280 + 0.5f), (int) (density * 300.3333 + 0.5), 0.7f, 25,200);
			Sprite e10 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e1), (int) (density * 50.3333 + 0.5), (int) (density * 533.3333 + 0.5), 0.5f, 250,155);
			Sprite e11 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e2), (int) (density * 150.3333 + 0.5), (int) (density * 500.3333 + 0.5), 0.72f, 200,24);
			Sprite e12 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e8), (int) (300 * density + 0.5f), (int) (density * 533.3333 + 0.5), 0.3f, 2,255);
			Sprite e13 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e9), (int) (20 * density + 0.5f), (int) (density * 250.3333 + 0.5), 0.1f, 25,200);
			Sprite e14 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e3), (int) (180 * density + 0.5f), (int) (density * 124.3333 + 0.5), 0.4f, 85,200);
			Sprite e15 = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.e4), (int) (280 * density + 0.5f), (int) (density * 200.3333 + 0.5), 0.9f, 35,200);


			//***** ADD THEM
			sprites.add(e1);
			sprites.add(e2);
			sprites.add(e3);
			sprites.add(e4);
			sprites.add(e5);
			sprites.add(e6);
			sprites.add(e7);
			sprites.add(e8);
			sprites.add(e9);
			sprites.add(e10);
			sprites.add(e11);
			sprites.add(e12);
			sprites.add(e13);
			sprites.add(e14);
			sprites.add(e15);


			// Without a surface yet, lockCanvas can return null and nothing is drawn; visible is
			// still false, so no loop is scheduled here.
			redraw();
		}

		Matrix matrix = new Matrix();
		
		void drawFrame(Canvas canvas)
		{
			// The whole bitmap is stretched to the canvas without keeping its aspect ratio, so a
			// 1080×1920 image on a 720×1280 canvas is scaled by 2/3. Drawing order is fill colour,
			// then background, then sprites in list order, so later sprites cover earlier ones.
			final int w = background.getWidth();
			final int h = background.getHeight();
			
			final Rect rectSrc = new Rect(0, 0, w, h);
			
			final int cw = canvas.getWidth();
			final int ch = canvas.getHeight();
			final Rect rectDest = new Rect(0, 0, cw, ch);
			
			canvas.save();
			
			canvas.translate(offsetX, offsetY);
			canvas.drawColor(Color.parseColor("#F772A7"));
		
			canvas.drawBitmap(background, rectSrc, rectDest, overlayPaint);
			for (int i = 0; i < sprites.size(); i++) {
				// Scales and rotates about the bitmap's top-left corner before translating, so (x,
				// y) is where that corner lands. Alpha is set on the shared paint just before each
				// draw.
				Matrix matrix = new Matrix();
				matrix.postScale(sprites.get(i).scale, sprites.get(i).scale);
				matrix.postRotate(sprites.get(i).rotation);
				matrix.postTranslate(sprites.get(i).x, sprites.get(i).y);
				paint.setAlpha(sprites.get(i).alpha);
				canvas.drawBitmap(sprites.get(i).bitmap, matrix, paint);
			}
			
			
			canvas.restore();
		}

		/**
		 * Locks, draws and posts one frame, then removes any queued frame so only one stays
		 * pending. Only while visible does it advance the sprites and post the next frame 40 ms
		 * later, about 25 frames per second. Sprite updates made after posting appear in the next
		 * frame.
		 */
		void redraw() {
			surfaceHolder = getSurfaceHolder();
			canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					drawFrame(canvas);
					maybeSpawnSprite(canvas);
				}
			} finally {
				try {
					if (canvas != null)
						surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			handler.removeCallbacks(drawRunnable);
			if (visible) {
				updateSprites(canvas);
				handler.postDelayed(drawRunnable, 40);
			}
		}
		
		
		boolean spawning = false;
		ArrayList<Sprite> sprites = new ArrayList<>();
		
		/**
		 * Acts once per press: spawning is set on the first frame that sees a touch and cleared in
		 * onTouchEvent on any other action. The chosen sprite gets full alpha, scale 1 and
		 * rotation 0. Because 1 is at least 0.96, the next update switches it to shrinking.
		 */
		void maybeSpawnSprite(Canvas canvas) {
			if(touchX >= 0 && touchY >= 0) {
				if (!spawning) {
					spawning = true;
					//spawn
					int index = random.nextInt(sprites.size());
					if (index < sprites.size()) {
						sprites.get(index).x = (int) touchX;
						sprites.get(index).y = (int) touchY;
						sprites.get(index).alpha = 255;
						sprites.get(index).scale = 1;
						sprites.get(index).rotation = 0;
						sprites.get(index).fadingOut = false;
						sprites.get(index).shrinking = false;
					}
				}
				
			}
		}
		
		/**
		 * Scale moves up by scaleStep until it reaches 0.96, then down until it reaches 0.01,
		 * where the sprite gets a new random rotation and position; with step 0.02, going from 0.5
		 * to 0.96 takes 23 frames. screenWidth and screenHeight must already be positive from
		 * onSurfaceChanged, or nextInt throws.
		 */
		public void updateSprites(Canvas canvas) {
			for (int i = 0; i < sprites.size(); i++) {
				if (!sprites.get(i).shrinking) sprites.get(i).scale += scaleStep;
				else sprites.get(i).scale -= scaleStep;
				if (sprites.get(i).scale >= 0.96) sprites.get(i).shrinking = true;
				else if (sprites.get(i).scale <= 0.01) {
					sprites.get(i).rotation = random.nextInt(350);
					sprites.get(i).shrinking = false;
					sprites.get(i).x = random.nextInt(screenWidth);
					sprites.get(i).y = random.nextInt(screenHeight);
				}

				// Alpha moves between 50 and 250 by one per frame, about 200 frames or 8 seconds
				// each way at 40 ms.
				if (!sprites.get(i).fadingOut) sprites.get(i).alpha += 1;
				else sprites.get(i).alpha -= 1;
				if (sprites.get(i).alpha >= 250) sprites.get(i).fadingOut = true;
				else if (sprites.get(i).alpha <= 50) sprites.get(i).fadingOut = false;
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pending frames are removed before the bitmaps are recycled and nulled, since
			// drawFrame would use them.
			handler.removeCallbacks(drawRunnable);
			for (int i = 0; i < sprites.size(); i++) {
				if (sprites.get(i).bitmap != null) {
					sprites.get(i).bitmap.recycle();
					sprites.get(i).bitmap = null;
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
									 float xOffsetStep, float yOffsetStep, int xPixelOffset,
									 int yPixelOffset) {
			// The offsets themselves are ignored; this only restarts the loop when it had stopped.
			if (visible == false) {
				visible = true;
				redraw();
			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
									 int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			offsetX = 0;
			offsetY = 0;
			// Stored for updateSprites, which uses them to bound the random positions.
			screenHeight = height;
			screenWidth = width;

			getSurfaceHolder();
			canvas = null;

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			// Stops the loop, since frames cannot be drawn once the surface is gone.
			visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// A down event records the point and restarts the loop if needed. Any other action,
			// move included, clears the point and re-arms spawning, so a drag spawns only at where
			// it began.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				if (visible == false) {
					visible = true;
					redraw();
				}
			}
			else {
				spawning = false;
				touchX = -1;
				touchY = -1;
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean nowVisible) {
			visible = nowVisible;
			if (nowVisible) {
				redraw();
				//background is visible
				UIApplication.wallpaperVisible = true;
			} else {
				handler.removeCallbacks(drawRunnable);
				//background is NOT visible
				UIApplication.wallpaperVisible = false;
			}
			
			// Outside preview the flag is forced false, so it ends up true only while a preview is
			// visible.
			if (!isPreview()) {
				UIApplication.wallpaperVisible = false;
			}
			
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created with the looper of the thread that builds the service, so drawRunnable runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private SharedPreferences prefs;

	double offset = 0.;
}

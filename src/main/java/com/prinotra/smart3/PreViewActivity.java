/*
 * Picks one full-screen view in onCreate from the intent's "type" extra and never changes it
 * afterwards. A missing or unknown type closes the screen at once. Only the audio case fills
 * mPlayer, and onDestroy releases it.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Shows one item full screen by the extra "type": a shape (ShapeListActivity.SHAPE_TYPE, the
 * shape in the extra of that name) drawn, an image, a video or an audio file (extra "path")
 * played, or a text (extra "text").
 */
public class PreViewActivity extends Activity {
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_TEXT = "text";

	MediaPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any setContentView call below; Android throws
		// if they are requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String type = getIntent().getStringExtra("type");
		String path = getIntent().getStringExtra("path");

		// The constant is on the left of equals, so a null type falls through to finish() instead
		// of throwing.
		if (ShapeListActivity.SHAPE_TYPE.equals(type)) {
			setContentView(new ShapeView(this, getIntent().getStringExtra(ShapeListActivity.SHAPE_TYPE)));
		} else if (TYPE_IMAGE.equals(type)) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// decodeFile returns null for a file it cannot read or decode, and the ImageView then
			// stays empty.
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			setContentView(image);
		} else if (TYPE_VIDEO.equals(type)) {
			VideoView video = new VideoView(this);
			// The view is attached first, then given its path and started.
			setContentView(video);
			video.setVideoPath(path);
			video.start();
		} else if (TYPE_AUDIO.equals(type)) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageResource(R.drawable.ic_media_play);
			setContentView(image);
			try {
				// prepare() is synchronous, so onCreate waits here until the file is ready. Any
				// failure is only logged: the play icon stays up with no sound, and a half-set
				// player is still released in onDestroy.
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (TYPE_TEXT.equals(type)) {
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.WHITE);
			text.setTextSize(40);
			text.setText(getIntent().getStringExtra("text"));
			setContentView(text);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null for every type other than audio.
		if (mPlayer != null)
			mPlayer.release();
	}

	/** Draws one of ShapeListActivity's shapes, filled, in the middle of the screen. */
	class ShapeView extends View {
		String mShape;
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ShapeView(Context context, String shape) {
			super(context);
			mShape = shape;
			mPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float x = getWidth() / 2f;
			float y = getHeight() / 2f;
			// The shapes span 80% of the shorter side. For example, 1080 x 1920 gives a centre of
			// (540, 960) and r = 432, so the square is 864 px wide.
			float r = Math.min(getWidth(), getHeight()) * 0.4f;

			// An unknown or null shape name draws nothing, leaving the screen blank.
			if (ShapeListActivity.SHAPE_TYPE_CIRCLE.equals(mShape)) {
				canvas.drawCircle(x, y, r, mPaint);
			} else if (ShapeListActivity.SHAPE_TYPE_RECTANGLE.equals(mShape)) {
				canvas.drawRect(x - r, y - r, x + r, y + r, mPaint);
			} else if (ShapeListActivity.SHAPE_TYPE_TRIANGLE.equals(mShape)) {
				Path path = new Path();
				// The apex is at the top centre and the base runs along the bottom edge of the
				// same 2r box as the square.
				path.moveTo(x, y - r);
				path.lineTo(x + r, y + r);
				path.lineTo(x - r, y + r);
				path.close();
				canvas.drawPath(path, mPaint);
			}
		}
	}
}

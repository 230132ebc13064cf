package com.prinotra.smart3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.CameraInfo;
import android.media.FaceDetector;
import android.view.View;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart3.db.ControlTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Transparent view over the camera preview. CameraView hands it each converted frame; it finds
 * what its function looks for and marks it, in frame coordinates scaled to the view.
 */
public class CameraDataView extends View {
	/**
	 * These values select which search setCameraData runs on each frame.
	 */
	public static final int FUNCTION_COLOR_DETECT = 0;
	public static final int FUNCTION_FACE_DETECT = 1;
	public static final int FUNCTION_MOVEMENT_DETECT = 2;
	public static final int FUNCTION_LINE_DETECT = 3;

	static final int MAX_FACES = 5;
	/** Movement is looked for in CELLS x CELLS cells; a cell moves when its mean brightness changes by more than this. */
	static final int CELLS = 8;
	static final int MOVEMENT_THRESHOLD = 30;

	static boolean sAutoDisplayFg = false;
	static Bitmap sFgBitmap;

	int mFunction = FUNCTION_COLOR_DETECT;
	boolean mFront = false;
	int mFrameWidth, mFrameHeight;
	/** Marked areas in frame coordinates with their colors; mLineX is the line's column or -1. */
	ArrayList<Rect> mAreas = new ArrayList<Rect>();
	ArrayList<Integer> mAreaColors = new ArrayList<Integer>();
	int mLineX = -1;
	int[] mLastCells;
	Paint mPaint = new Paint();

	// The boolean is kept as the callers pass it; these screens all pass true.
	public CameraDataView(Context context, boolean b) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
	}

	public void setFunction(int function) {
		mFunction = function;
	}

	/** On: a face found shows the current project's first foreground image over it. */
	public static void autoDisplayFg(boolean on) {
		sAutoDisplayFg = on;
		sFgBitmap = null;
		if (on) {
			File[] files = new File(((ApplicationROBOTIS) ApplicationROBOTIS.appContext).IMAGE_FG).listFiles();
			if (files != null && files.length > 0) {
				// Sorted by path, so the first file is the one with the lowest name. If
				// BitmapFactory cannot decode it, sFgBitmap stays null and faces get a plain box.
				Arrays.sort(files);
				sFgBitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
			}
		}
	}

	/** Takes the latest frame from CameraView and finds what the function looks for. */
	public void setCameraData(CameraData data) {
		// Only a renewed frame is searched, and the mark is cleared so the same frame is not
		// searched twice.
		if (!data.mRenewFlag)
			return;
		data.setRenewFlag(false);

		Bitmap bitmap = data.getbitmap();
		mFrameWidth = bitmap.getWidth();
		mFrameHeight = bitmap.getHeight();
		mFront = data.mCameraId == CameraInfo.CAMERA_FACING_FRONT;
		int[] pixels = new int[mFrameWidth * mFrameHeight];
		bitmap.getPixels(pixels, 0, mFrameWidth, 0, 0, mFrameWidth, mFrameHeight);

		// The previous frame's marks are dropped first, so a function that finds nothing draws
		// nothing.
		mAreas.clear();
		mAreaColors.clear();
		mLineX = -1;
		if (mFunction == FUNCTION_COLOR_DETECT)
			findColors(pixels);
		else if (mFunction == FUNCTION_FACE_DETECT)
			findFaces(bitmap);
		else if (mFunction == FUNCTION_MOVEMENT_DETECT)
			findMovement(pixels);
		else if (mFunction == FUNCTION_LINE_DETECT)
			findLine(pixels);
		invalidate();
	}

	/**
	 * Marks the area of each color that CameraData's thresholds pick out. A single-tone frame
	 * holds only the kept color and white; an RGB frame can hold red, green, blue and black.
	 */
	void findColors(int[] pixels) {
		// There is one box per COLORS index, bounding every matching pixel in the frame rather
		// than one blob. Pixels at (2,3) and (10,5) give Rect(2, 3, 11, 6).
		Rect[] areas = new Rect[ControlTable.COLORS.values().length];
		for (int y = 0; y < mFrameHeight; y++) {
			for (int x = 0; x < mFrameWidth; x++) {
				int c = colorIndexOf(pixels[y * mFrameWidth + x]);
				if (c < 0)
					continue;
				if (areas[c] == null)
					areas[c] = new Rect(x, y, x + 1, y + 1);
				else
					areas[c].union(x, y, x + 1, y + 1);
			}
		}
		// Read with the same COLORS index as areas, so its order must follow that index.
		int[] colors = { 0, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE };
		for (int c = 0; c < areas.length; c++) {
			if (areas[c] != null) {
				mAreas.add(areas[c]);
				mAreaColors.add(colors[c]);
			}
		}
	}

	/** The ControlTable.COLORS index of a pixel by CameraData's single-tone rules, or -1. */
	static int colorIndexOf(int color) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		int t = CameraData.sThresholdColor, d = CameraData.sThresholdDiff;
		// Black needs all three channels below t and close to each other. A color needs its
		// channel above t and ahead of both others by more than d. With t = 100 and d = 40, (200,
		// 90, 80) is red and (200, 170, 80) is none.
		if (r < t && g < t && b < t && Math.abs(r - g) < d && Math.abs(r - b) < d)
			return ControlTable.COLORS.BLACK.index;
		if (r > t && r - g > d && r - b > d)
			return ControlTable.COLORS.RED.index;
		if (g > t && g - r > d && g - b > d)
			return ControlTable.COLORS.GREEN.index;
		if (b > t && b - r > d && b - g > d)
			return ControlTable.COLORS.BLUE.index;
		return -1;
	}

	void findFaces(Bitmap bitmap) {
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		// FaceDetector takes only an RGB_565 bitmap of the size it was built for. Building one per
		// frame follows any change of preview size.
		int count = new FaceDetector(mFrameWidth, mFrameHeight, MAX_FACES).findFaces(bitmap, faces);
		PointF mid = new PointF();
		for (int i = 0; i < count; i++) {
			faces[i].getMidPoint(mid);
			float eyes = faces[i].eyesDistance();
			// The box extends one eye distance to each side and above the midpoint, and 1.5 times
			// below it. Mid (100, 80) with 20 gives Rect(80, 60, 120, 110).
			mAreas.add(new Rect((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes), (int) (mid.y + eyes * 1.5f)));
			mAreaColors.add(Color.YELLOW);
		}
	}

	/** Marks the cells whose mean brightness changed beyond MOVEMENT_THRESHOLD since the last frame. */
	void findMovement(int[] pixels) {
		// Integer division drops the remainder. A 100 x 60 frame gives 12 x 7 cells, and only its
		// left 96 columns and top 56 rows are counted.
		int cw = mFrameWidth / CELLS, ch = mFrameHeight / CELLS;
		int[] cells = new int[CELLS * CELLS];
		for (int y = 0; y < ch * CELLS; y++)
			for (int x = 0; x < cw * CELLS; x++)
				cells[(y / ch) * CELLS + x / cw] += brightness(pixels[y * mFrameWidth + x]);
		Rect area = null;
		for (int i = 0; i < cells.length; i++) {
			cells[i] /= cw * ch;
			// The first frame has no earlier cells, so it marks nothing. All moving cells are
			// joined into one box.
			if (mLastCells != null && Math.abs(cells[i] - mLastCells[i]) > MOVEMENT_THRESHOLD) {
				Rect cell = new Rect((i % CELLS) * cw, (i / CELLS) * ch, (i % CELLS + 1) * cw, (i / CELLS + 1) * ch);
				if (area == null)
					area = cell;
				else
					area.union(cell);
			}
		}
		mLastCells = cells;
		if (area != null) {
			mAreas.add(area);
			mAreaColors.add(Color.RED);
		}
	}

	/** The column of darkest mean brightness in the lower half, if it is dark (below sThresholdColor). */
	void findLine(int[] pixels) {
		int darkest = Integer.MAX_VALUE;
		for (int x = 0; x < mFrameWidth; x++) {
			int sum = 0;
			for (int y = mFrameHeight / 2; y < mFrameHeight; y++)
				sum += brightness(pixels[y * mFrameWidth + x]);
			// Rows run from the middle down. A height of 7 gives rows 3 to 6, which is 7 - 3 = 4
			// rows.
			int mean = sum / (mFrameHeight - mFrameHeight / 2);
			// Strict less-than keeps the leftmost of equally dark columns. If no column is below
			// sThresholdColor, mLineX stays -1 and no line is drawn.
			if (mean < darkest && mean < CameraData.sThresholdColor) {
				darkest = mean;
				mLineX = x;
			}
		}
	}

	static int brightness(int color) {
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first frame the sizes are zero, and the scale below divides by them.
		if (mFrameWidth == 0)
			return;
		float sx = (float) getWidth() / mFrameWidth, sy = (float) getHeight() / mFrameHeight;
		for (int i = 0; i < mAreas.size(); i++) {
			Rect a = mAreas.get(i);
			// The front camera's preview is mirrored, its frames are not.
			RectF r = mFront ? new RectF((mFrameWidth - a.right) * sx, a.top * sy, (mFrameWidth - a.left) * sx, a.bottom * sy)
					: new RectF(a.left * sx, a.top * sy, a.right * sx, a.bottom * sy);
			// With auto display on, the foreground image replaces the box and is stretched to fill
			// it.
			if (mFunction == FUNCTION_FACE_DETECT && sAutoDisplayFg && sFgBitmap != null) {
				canvas.drawBitmap(sFgBitmap, null, r, null);
			} else {
				mPaint.setColor(mAreaColors.get(i));
				canvas.drawRect(r.left, r.top, r.right, r.bottom, mPaint);
			}
		}
		if (mLineX >= 0) {
			// A column maps to width - 1 - x, while rects use width - right because right is
			// exclusive. In a 640-wide frame, column 0 goes to 639 and a box from 0 to 10 goes to
			// 630..640.
			float x = (mFront ? mFrameWidth - 1 - mLineX : mLineX) * sx;
			mPaint.setColor(Color.RED);
			canvas.drawLine(x, getHeight() / 2, x, getHeight(), mPaint);
		}
	}
}

/*
 * Turns NV21 camera frames into bitmaps. setBitmap records the frame size, converts the bytes into
 * an ARGB int array, either as full color or filtered to one color class, copies the array into an
 * RGB_565 bitmap and halves its size. The per-color filters share static thresholds across all
 * instances. mPreccessFlag is true while a conversion runs, and setBitmap skips conversion while
 * it is set. mRenewFlag marks a freshly converted bitmap until setRenewFlag clears it.
 */
package com.prinotra.smart3;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prinotra.smart3.db.ControlTable;

public class CameraData {
    private Bitmap mBitmap;
    private int[] mRgbData;
    private int mFrameSize, mColorIndex;
    public boolean mRenewFlag, mPreccessFlag;
    public int mCameraId;

    /**
     * Shared by every instance: a channel counts as strong above this value, and as dark below it
     * for BLACK.
     */
    public static int sThresholdColor = 100;
    /**
     * Minimum channel gap for a dominant color; for BLACK, the maximum gap allowed between
     * channels.
     */
    public static int sThresholdDiff = 20;

    public CameraData(int cameraId) {
        mBitmap = null;
        mRenewFlag = false;
        mPreccessFlag = false;
        mCameraId = cameraId;
    }

    // NV21: Y plane followed by interleaved V/U pairs, one pair per 2x2 block
    public void yuvToRgb(int[] dst, byte[] source, int iwidth, int iheight) {
        mPreccessFlag = true;

        int v = 0;
        int u = 0;
        int yp = 0;
        for (int i = 0; i < iheight; ++i) {
            for (int j = 0; j < iwidth; ++j, ++yp) {
                // Needs mFrameSize equal to iwidth*iheight, which setBitmap sets before calling.
                // Each chroma row of iwidth bytes serves two image rows, so source must hold that
                // many more bytes than the Y plane (half the rows' worth).
                int y = (source[yp] & 0xff) - 16;

                if (y < 0) y = 0;
                if ((j & 1) == 0) {
                    v = (0xff & source[mFrameSize + (i >> 1) * iwidth + j]) - 128;
                    u = (0xff & source[mFrameSize + (i >> 1) * iwidth + j + 1]) - 128;
                }

                // Fixed-point conversion scaled by 1024. Each channel is clamped to 18 bits, and
                // its top 8 bits become the output byte. E.g. Y byte 235 with neutral chroma gives
                // 1192*219 = 261048, which is 254 after the shift, so the pixel is 0xfffefefe.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                int color = 0xff000000 | (r << 6) & 0xff0000 | (g >> 2) & 0xff00 | (b >> 10) & 0xff;
                dst[yp] = color;
            }
        }

        mPreccessFlag = false;
    }

    public void yuvToSingleTone(int[] dst, byte[] source, int iwidth, int iheight, int cIndex) {
        mPreccessFlag = true;

        int v = 0;
        int u = 0;
        int yp = 0;
        for (int i = 0; i < iheight; ++i) {
            for (int j = 0; j < iwidth; ++j, ++yp) {
                int y = (source[yp] & 0xff) - 16;
                if (y < 0) y = 0;
                if ((j & 1) == 0) {
                    v = (0xff & source[mFrameSize + (i >> 1) * iwidth + j]) - 128;
                    u = (0xff & source[mFrameSize + (i >> 1) * iwidth + j + 1]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                int color = 0xff000000 | (r << 6) & 0xff0000 | (g >> 2) & 0xff00 | (b >> 10) & 0xff;

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                // Pixels that match the chosen color class are kept and everything else becomes
                // white. For BLACK, (60,70,65) passes: every channel is under 100 and the gaps are
                // 10 and 5. For RED, (180,90,80) becomes pure red 0xffb40000. If cIndex matches no
                // listed color, the converted RGB pixel is kept.
                if (cIndex == ControlTable.COLORS.BLACK.index) {
                    if (red < sThresholdColor && green < sThresholdColor && blue < sThresholdColor
                            && Math.abs(red - green) < sThresholdDiff && Math.abs(red - blue) < sThresholdDiff)
                        color = 0xff000000 | (red << 16) | (green << 8) | (blue << 0);
                    else
                        color = 0xffffffff;
                } else if (cIndex == ControlTable.COLORS.RED.index) {
                    if (red > sThresholdColor && red > green && red > blue
                            && Math.abs(red - green) > sThresholdDiff && Math.abs(red - blue) > sThresholdDiff)
                        color = 0xff000000 | (red << 16) | (0 << 8) | (0 << 0);
                    else
                        color = 0xffffffff;
                } else if (cIndex == ControlTable.COLORS.GREEN.index) {
                    if (green > sThresholdColor && green > red && green > blue
                            && Math.abs(green - red) > sThresholdDiff && Math.abs(green - blue) > sThresholdDiff)
                        color = 0xff000000 | (0 << 16) | (green << 8) | (0 << 0);
                    else
                        color = 0xffffffff;
                } else if (cIndex == ControlTable.COLORS.BLUE.index) {
                    if (blue > sThresholdColor && blue > green && blue > red
                            && Math.abs(blue - red) > sThresholdDiff && Math.abs(blue - green) > sThresholdDiff)
                        color = 0xff000000 | (0 << 16) | (0 << 8) | (blue << 0);
                    else
                        color = 0xffffffff;
                }
                dst[yp] = color;
            }
        }
        mPreccessFlag = false;
    }

    public void setBitmap(byte[] fg, int width, int height, int cIndex) {
        // The converters use mFrameSize to find the chroma plane, so it must be set before they
        // run.
        mFrameSize = width * height;
        if (mRgbData != null)
            mRgbData = null;
        // A new zeroed array for each frame; if no conversion runs, the bitmap gets black pixels.
        mRgbData = new int[mFrameSize];
        mColorIndex = cIndex;

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // Converts only when there is frame data and no other conversion is in progress. Otherwise
        // the bitmap stays blank, but it is still created and halved below.
        if (fg != null && mBitmap != null && !mPreccessFlag) {
            synchronized (mBitmap) {
                if (cIndex == ControlTable.COLORS.RGB.index)
                    yuvToRgb(mRgbData, fg, width, height);
                else if (cIndex == ControlTable.COLORS.BLACK.index)
                    yuvToSingleTone(mRgbData, fg, width, height, cIndex);
                else if (cIndex == ControlTable.COLORS.RED.index)
                    yuvToSingleTone(mRgbData, fg, width, height, cIndex);
                else if (cIndex == ControlTable.COLORS.GREEN.index)
                    yuvToSingleTone(mRgbData, fg, width, height, cIndex);
                else if (cIndex == ControlTable.COLORS.BLUE.index)
                    yuvToSingleTone(mRgbData, fg, width, height, cIndex);
                mBitmap.setPixels(mRgbData, 0, width, 0, 0, width, height);
                mRenewFlag = true;
            }
        }

        // Runs after every call, so a 640x480 frame ends up as a 320x240 bitmap.
        resizeBitmap();
    }

    public void resizeBitmap() {
        // Replaces the bitmap with a filtered copy at half its width and height.
        mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, true);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int[] getRgbData() {
        synchronized (this) {
            return mRgbData;
        }
    }

    /**
     * Returns null when no bitmap has been set or created yet.
     */
    public Bitmap getbitmap() {
        if (mBitmap == null)
            return null;
        synchronized (mBitmap) {
            return mBitmap;
        }
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public void setRenewFlag(boolean flag) {
        mRenewFlag = flag;
    }
}

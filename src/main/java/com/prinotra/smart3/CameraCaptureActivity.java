/*
 * Full-screen camera preview with a zoom slider, a front/back camera toggle and a capture button
 * laid over it in a FrameLayout. The camera id lasts across recreation through the saved-state
 * bundle. onResume opens the camera and onPause releases it. The "startActivityForResult" intent
 * extra picks the capture mode. Without it the activity keeps capturing. With it, a background
 * thread polls until the saved file can be decoded, then returns its path as the result and
 * finishes.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.smart3.util.CustomTitleBar;

public class CameraCaptureActivity extends Activity {

    LinearLayout mLayout;
    Activity mActivity;
    CameraView mCameraView;
    SurfaceHolder mHolder;
    Camera mCamera;
    CustomTitleBar mTitleBar;
    /**
     * Camera id in use; written by the toggle, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int mCameraId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        if (savedInstanceState != null) {
            mCameraId = savedInstanceState.getInt("cameraId", 0);
        }

        // No setContentView is called in this activity, so R.id.root is looked up only after
        // CustomTitleBar has been given the preview_empty layout.
        mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
        mTitleBar.setTitle(R.string.camera_capture);

        mLayout = (LinearLayout) findViewById(R.id.root);

        // Opens the saved camera first only so its zoom range is known while building the
        // controls; onResume opens it again.
        mCameraView = new CameraView(mActivity, false);
        if (!mCameraView.openCamera(mCameraId)) {
            finish();
        }

        final TextView res = new TextView(getApplicationContext());
        // The label starts at zoom 0, matching the slider's starting position.
        res.setText(String.format(getString(R.string.zoom_description), 0));
        res.setGravity(Gravity.CENTER);

        final SeekBar seekbar = new SeekBar(getApplicationContext());
        seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
        // The slider range comes from the camera opened just above; the toggle resets it whenever
        // the camera changes.
        seekbar.setMax(mCameraView.getMaxZoom());
        seekbar.setPadding(20, 0, 20, 0);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                res.setText(String.format(getString(R.string.zoom_description), progress));
                mCameraView.setZoom(progress);
            }
        });

        android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.weight = 1f;
        final TextView tvMin = new TextView(getApplicationContext());
        tvMin.setLayoutParams(p);
        tvMin.setText("0");
        tvMin.setGravity(Gravity.LEFT);

        final TextView tvMax = new TextView(getApplicationContext());
        tvMax.setLayoutParams(p);
        tvMax.setText(mCameraView.getMaxZoom() + "");
        tvMax.setGravity(Gravity.RIGHT);

        ImageView modeChange = new ImageView(getApplicationContext());
        modeChange.setImageResource(R.drawable.camera_mode);
        modeChange.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        modeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom goes back to 0 before the switch, so the old progress is never applied to a
                // camera with a smaller zoom range. Any id other than back switches to back, and
                // back switches to front.
                seekbar.setProgress(0);
                if (mCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraView.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                    mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                else {
                    mCameraView.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                tvMax.setText(mCameraView.getMaxZoom() + "");
                seekbar.setMax(mCameraView.getMaxZoom());
            }
        });

        LinearLayout modeChangeLayout = new LinearLayout(getApplicationContext());
        modeChangeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        modeChangeLayout.addView(modeChange);
        modeChangeLayout.setWeightSum(1f);

        LinearLayout seekbarValueLayout = new LinearLayout(getApplicationContext());
        seekbarValueLayout.setPadding(20, 0, 20, 0);
        seekbarValueLayout.addView(tvMin);
        seekbarValueLayout.addView(tvMax);

        Button adjustButton = new Button(getApplicationContext());
        adjustButton.setBackgroundResource(R.drawable.gradient_white);
        adjustButton.setText("CAPTURE");
        adjustButton.getBackground().setAlpha(200);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal mode capture(true) is called and the activity stays open. In result
                // mode the button is disabled so only one capture is pending.
                if (!getIntent().getBooleanExtra("startActivityForResult", false)) {
                    mCameraView.capture(true);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.completing_task_wait), Toast.LENGTH_SHORT).show();
                    v.setEnabled(false);
                    mCameraView.capture(false, true);
                    // wait up to 25 * 200 ms for the captured file to become decodable
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 25; i++) {
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // mSavedfilePath is filled in asynchronously by the camera view.
                                // Each poll first reads only the image bounds, then tries a full
                                // decode; a non-null bitmap means the file is complete. The probe
                                // bitmap is recycled at once.
                                if (mCameraView.mSavedfilePath != null) {
                                    BitmapFactory.Options option = new BitmapFactory.Options();
                                    option.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(mCameraView.mSavedfilePath, option);
                                    option.inSampleSize = calculateInSampleSize(option, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

                                    // Lowers the screen-fit sample size by one so the probe
                                    // decodes at a higher resolution, e.g. 3 becomes 2; a value of
                                    // 1 is left alone.
                                    if (option.inSampleSize > 1)
                                        option.inSampleSize--;

                                    option.inJustDecodeBounds = false;
                                    Bitmap bmp = BitmapFactory.decodeFile(mCameraView.mSavedfilePath, option);
                                    if (bmp != null) {
                                        bmp.recycle();
                                        break;
                                    }
                                }
                            }
                            // Runs after the loop ends either way, so if no file appeared within
                            // the polling window the result carries whatever mSavedfilePath holds,
                            // possibly null.
                            Intent intent = new Intent();
                            intent.putExtra("savedFilePath", mCameraView.mSavedfilePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).start();
                }
            }
        });
        LinearLayout propViewer = new LinearLayout(getApplicationContext());
        propViewer.setOrientation(LinearLayout.VERTICAL);
        propViewer.setGravity(Gravity.BOTTOM);
        propViewer.addView(res);
        propViewer.addView(seekbar);
        propViewer.addView(seekbarValueLayout);
        propViewer.addView(adjustButton);

        FrameLayout layout = new FrameLayout(getApplicationContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.addView(mCameraView);
        layout.addView(modeChangeLayout);
        layout.addView(propViewer);

        mLayout.addView(layout);

        // The usage hint is shown only in normal capture mode.
        if (!getIntent().getBooleanExtra("startActivityForResult", false)) {
            Toast.makeText(getApplicationContext(), getString(R.string.camera_capture_description), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // Any stored id other than front maps to back. If the camera cannot be opened, the
        // activity finishes.
        int cameraId = (mCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (!mCameraView.openCamera(cameraId)) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera when the activity leaves the foreground; onResume opens it again.
        mCameraView.releaseCamera();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("cameraId", mCameraId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rounds the height and width ratios separately and returns the smaller one, so at least one
     * side stays near or above the requested size. E.g. a 4000x3000 image for a 1000x1500 request
     * gives ratios 4 and 2 and returns 2. It returns 1 when the image already fits both sizes.
     */
    public int calculateInSampleSize(BitmapFactory.Options option, int reqWidth, int reqHeight) {
        final int imageHeight = option.outHeight;
        final int imageWidth = option.outWidth;

        int inSampleSize = 1;

        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            inSampleSize = Math.round((float) imageHeight / (float) reqHeight);
            int widthRatio = Math.round((float) imageWidth / (float) reqWidth);

            if (inSampleSize > widthRatio)
                inSampleSize = widthRatio;
        }
        return inSampleSize;
    }
}

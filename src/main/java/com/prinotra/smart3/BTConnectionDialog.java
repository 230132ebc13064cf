/*
 * A dialog with a spinner and message row above a row of two buttons, retry and select device, all
 * built in code in onCreate. Button clicks go to an OClickListener, told apart by view id.
 * setMessage can be called before or after the dialog is created. startSpin and stopSpin swap the
 * progress bar at index 0 of the progress row, so they need onCreate to have run first.
 */
package com.prinotra.smart3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BTConnectionDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for padding and to inset the progress row from the screen edges on both sides, e.g. a
     * 720 px wide display gives a 680 px row.
     */
    private int MARGIN = 20;
    private Button mBtnRetry, mBtnDevice;
    private ProgressBar mProgress;
    private TextView mText;
    private LinearLayout mProgressLayout;
    private String mMessage;
    /**
     * Stays null until setOnClickListener is called; onClick ignores clicks while it is null.
     */
    private OClickListener listener;

    public BTConnectionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Sets a fresh LayoutParams that carries only the dim-behind flag, with a dim of 0.8 on
        // the content behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - MARGIN * 2, LayoutParams.WRAP_CONTENT);
        mProgressLayout = new LinearLayout(getContext());
        mProgressLayout.setLayoutParams(params);
        mProgressLayout.setGravity(Gravity.CENTER_VERTICAL);

        // spin progress
        mProgress = new ProgressBar(getContext());
        mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.custom_progress_indeterminate));
        mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        mText = new TextView(getContext());
        mText.setPadding(0, 0, MARGIN, 0);
        // Applies any message stored by setMessage before the dialog was created.
        mText.setText(mMessage);

        // The progress bar goes in at index 0 because startSpin and stopSpin remove and re-add the
        // view at that index, which keeps the text at index 1.
        mProgressLayout.addView(mProgress, 0);
        mProgressLayout.addView(mText);

        // button
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both buttons share this weight of 1, so they split the button row evenly.
        params.weight = 1f;
        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setPadding(0, MARGIN, 0, 0);
        btnLayout.setBackgroundColor(Color.DKGRAY);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        mBtnRetry = new Button(getContext());
        // Ids 0 and 1 are what onClick compares to tell the two buttons apart.
        mBtnRetry.setId(0);
        mBtnRetry.setText(getContext().getString(R.string.retry));
        mBtnRetry.setLayoutParams(params);
        mBtnRetry.setOnClickListener(this);

        mBtnDevice = new Button(getContext());
        mBtnDevice.setId(1);
        mBtnDevice.setText(getContext().getString(R.string.select_device));
        mBtnDevice.setLayoutParams(params);
        mBtnDevice.setOnClickListener(this);

        btnLayout.addView(mBtnRetry);
        btnLayout.addView(mBtnDevice);

        layout.addView(mProgressLayout);
        layout.addView(btnLayout);
    }

    /**
     * Stores the text so onCreate can apply it later, and updates the TextView at once if it
     * already exists.
     */
    public void setMessage(String str) {
        mMessage = str;
        if (mText != null)
            mText.setText(str);
    }

    /**
     * Replaces the bar at index 0 with a new ProgressBar that uses the custom indeterminate
     * drawable.
     */
    public void startSpin() {
        mProgressLayout.removeViewAt(0);
        mProgress = new ProgressBar(getContext());
        mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.custom_progress_indeterminate));
        mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        mProgressLayout.addView(mProgress, 0);
    }

    /**
     * Replaces the bar at index 0 with a new ProgressBar that uses the ic_progress drawable
     * instead.
     */
    public void stopSpin() {
        mProgressLayout.removeViewAt(0);
        mProgress = new ProgressBar(getContext());
        mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.ic_progress));
        mProgress.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        mProgressLayout.addView(mProgress, 0);
    }

    /**
     * Before onCreate the buttons are null, so the call does nothing then.
     */
    public void setButtonsEnable(boolean enable) {
        if (mBtnRetry == null || mBtnDevice == null)
            return;

        mBtnRetry.setEnabled(enable);
        mBtnDevice.setEnabled(enable);
    }

    public void setOnClickListener(OClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a click to onRetryClick or onDeviceClick by comparing the view id with each button's
     * id.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == mBtnRetry.getId()) {
                listener.onRetryClick(v);
            } else if (v.getId() == mBtnDevice.getId()) {
                listener.onDeviceClick(v);
            }
        }
    }

    public interface OClickListener {
        public void onRetryClick(View v);
        public void onDeviceClick(View v);
    }
}

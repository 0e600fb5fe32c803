/*
 * A progress bar that moves toward a target value in steps of 2 on its own background handler
 * thread, and fades itself out once it reaches 100 after startProgress. sendProgress posts the
 * target as message 1. Handling that message schedules a batch of delayed message-2 ticks, each
 * adding step to the current progress. Detaching from the window removes pending messages, drops
 * the handler and stops the thread, after which sendProgress does nothing.
 */
package com.veltetro.istar.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.veltetro.istar.util.Logger;

public class MyProgressBar extends ProgressBar{
	public HandlerThread progressThread;
	public Handler progressHandler;
	private Context context;
	/**
	 * Amount each message-2 tick adds.
	 */
	private int step = 2;
	private Object lock = new Object();
	/**
	 * Set by startProgress and cleared on the first tick that reaches 100, so the fade-out runs
	 * once per start.
	 */
	boolean hideWhenDone = false;

	public MyProgressBar(Context context) {
		super(context);
		init(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(final Context context) {
		this.context = context;
		// Each instance starts its own thread, which is stopped in onDetachedFromWindow.
		progressThread = new HandlerThread("progress-bar");
		progressThread.start();
		progressHandler = new Handler(progressThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					setProgressSrc(msg.arg1);
				} else {
					int progress = MyProgressBar.this.getProgress() + step;
					Logger.debug("MyProgressBar","cycle--->progress handler handleMessage 2 progress="+progress);
					MyProgressBar.this.setProgress(progress);
					// Fading must run on the UI thread, so it is posted through the Activity; with
					// a non-Activity context the bar never fades.
					if (progress >= 100 && hideWhenDone && context instanceof Activity) {
						hideWhenDone = false;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								fadeOut();
							}
						});

					}
					
				}
			}
		};
	}

	/**
	 * 发送进度值
	 * @param progress
	 */
	public void sendProgress(int progress) {
		Logger.debug("MyProgressBar","cycle--->progress handler sendProgressScr progress="+progress);
		if (progressHandler != null) {
			Message message = progressHandler.obtainMessage();
			if (message == null) {
				message = new Message();
			}
			message.what = 1;
			message.arg1 = progress;
			progressHandler.sendMessage(message);
		} 
	}
	
	/**
	 * 开始并显示进度条
	 */
	public void startProgress() {
		// Clears an earlier fade so the bar shows again, then restarts from 0.
		clearAnimation();
		setProgress(0);
		hideWhenDone  =  true;
		setVisibility(VISIBLE);
	}

	/**
	 * 真正控制进度条移动的地方
	 * @param progress
	 */
	synchronized private void setProgressSrc(int progress) {
		Logger.debug("MyProgressBar","cycle--->progress handler setProgressSrc progress="+progress);
		if (progressHandler != null) {
			// Example: at 40 with target 60, diff is 20 and count 10, so ten ticks of 2 bring it
			// to 60; a diff of 6 or less, including a negative one, sends three ticks and adds 6.
			// All ticks in a batch share one delay, so they run back to back once it passes.
			int diff = progress - this.getProgress();
			int count = diff/step;

			if (diff <= 6) {
				for (int i = 0; i < 3; i++) {
					progressHandler.sendEmptyMessageDelayed(2, 200);
				}
			} else {
				for (int j = 0; j < count; j++) {
					progressHandler.sendEmptyMessageDelayed(2, 300);
				}
			}
		}
	}
	
	public void fadeOut() {
		// Alpha goes from 1 to 0 over one second and the end state is kept.
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		startAnimation(animation);
		setVisibility(GONE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing both message types cancels pending ticks, and nulling the handler makes
		// sendProgress and setProgressSrc skip their work.
		if(progressHandler != null) {
			progressHandler.removeMessages(1);
			progressHandler.removeMessages(2);
			progressHandler = null;
		}
		if (progressThread != null && progressThread.isAlive()) {
			progressThread.getLooper().quit();
			progressThread.quit();
		}
		progressThread = null;
	}
	
}

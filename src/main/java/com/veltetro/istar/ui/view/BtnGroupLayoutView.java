/*
 * A tab bar that switches selection among its tab buttons and reports selections and double taps
 * to a listener. After inflation it collects direct children tagged "btn" in child order, numbers
 * them from 0 and gives each a click handler. A click on an unselected button resets every button,
 * selects the clicked one and passes its position on. The button named "calendar" also routes
 * touches through a gesture detector so a double tap reaches the listener. The button named
 * "setting" is kept so its notice badge can be toggled from outside.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetro.istar.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BtnGroupLayoutView extends LinearLayout {

	List<BtnGroupButton> buttons;

	int buttonCount;
	/**
	 * Stays -1 unless initButtons finds a button with status 1; if several have it, the last one
	 * wins. Only initButtons assigns it.
	 */
	int currentPos = -1;
	private BtnGroupButton settingButton;
	
	/**
	 * Only the double-tap callbacks set in initButtons act; these single-gesture callbacks just
	 * log and return false.
	 */
	GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					Logger.debug("BtnGroupLayoutView","mDetector: onDown");

					return false;

				}

				@Override
				public void onShowPress(MotionEvent e) {
					Logger.debug("BtnGroupLayoutView","mDetector: onShowPress");
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Logger.debug("BtnGroupLayoutView","mDetector: onSingleTapUp");

					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
										float distanceX, float distanceY) {

					Logger.debug("BtnGroupLayoutView","mDetector: onScroll");

					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					Logger.debug("BtnGroupLayoutView","mDetector: onLongPress");

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
									   float velocityX, float velocityY) {

					Logger.debug("BtnGroupLayoutView","mDetector: onFling");

					return false;
				}
			});

	public BtnGroupLayoutView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public BtnGroupLayoutView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public int getCurrentPos(){
		return currentPos;
	}

	public void initButtons() {

		int count = getChildCount();

		buttons = new ArrayList<>();
		Logger.debug("BtnGroupLayoutView","child count: " + count);

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Only direct children whose tag equals "btn" count, and each must be a BtnGroupButton
			// or the cast fails.
			if ("btn".equals(child.getTag())) {
				buttons.add((BtnGroupButton) child);
			}
		}
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
		
				Logger.debug("BtnGroupLayoutView","mDetector: DoubleTap onSingleTapConfirmed");
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Logger.debug("BtnGroupLayoutView","mDetector: DoubleTap onDoubleTap");
				if (listener != null) {
					listener.onDoubleTapped();
				}
				// Returning true marks the double tap as handled after the listener is told.
				return true;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				Logger.debug("BtnGroupLayoutView","mDetector: DoubleTap onDoubleTapEvent");
				return true;
			}
		});
		buttonCount = buttons.size();
		for (int i = 0; i < buttonCount; i++) {
			BtnGroupButton btn = buttons.get(i);
			// Position is the index among tagged buttons, not among all children; children
			// [divider, btn, btn] give positions 0 and 1.
			btn.setPosition(i);
			if (btn.getNavName().equals("calendar")) {
				btn.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// The detector's result is returned; when it is false the touch is not
						// consumed, and the button's click handling still runs.
						return gestureDetector.onTouchEvent(event);
					}
				});

			}else if (btn.getNavName().equals("setting")) {
				settingButton = btn;
			}
			if (btn.getGStatus() == 1) {

				currentPos = i;
			}

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BtnGroupButton btn = (BtnGroupButton) v;
					int currPosition = btn.getPosition();
					// Clicking the already selected button does nothing, so the listener is not
					// called again for the same tab.
					if (btn.getGStatus() != 1) {
						btn.setNoticeVisibility(View.GONE);
						// Every button, including the clicked one, is reset before the clicked one
						// is selected, leaving only it selected.
						for (int j = 0; j < buttonCount; j++) {
							buttons.get(j).setNormal();
						}
						btn.setSelected();

						if (listener != null) {
							listener.onPositionSelected(currPosition);
						}

					}
				}
			});
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child buttons have finished their own inflation by now, so their image views are already
		// found.
		initButtons();
		Logger.error("BtnGroupLayoutView","current pos:" + currentPos);

	}

	private OnBtnGroupListener listener;

	public void setIBtnGroupChecked(OnBtnGroupListener listener) {
		this.listener = listener;
	}
	
	/**
	 * No effect unless a button named "setting" was found.
	 */
	public void setNoticeVisibility(int visibility){
		if (settingButton != null) {
			settingButton.setNoticeVisibility(visibility);
		}
	}

	public interface OnBtnGroupListener {
		void onPositionSelected(int position);
		void onDoubleTapped();
	}

}

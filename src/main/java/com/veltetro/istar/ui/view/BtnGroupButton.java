/*
 * A tab button that shows one image from a pair, the selected drawable when its status is 1 and
 * the normal drawable otherwise. Styled attributes supply both drawables, the tab name and the
 * starting status. After inflation it finds the child image tagged "img_src" and an optional
 * notice view, and sets the image to match the status.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetro.istar.R;

public class BtnGroupButton extends RelativeLayout{
	private int selectedResId = R.color.transparent;
	private int normalResId = R.color.transparent;
	/**
	 * 1 means selected; any other value shows the normal image.
	 */
	private int gStatus = 0;
	public String navName;
	private int position;
	private ImageView imageView, noticeView;

	public BtnGroupButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BtnGroupSrc);
		// A missing image falls back to transparent.
		normalResId = a.getResourceId(R.styleable.BtnGroupSrc_src_normal, R.color.transparent);
		selectedResId = a.getResourceId(R.styleable.BtnGroupSrc_src_selected, R.color.transparent);
		// An empty or absent tab name becomes "N/A", so name comparisons after construction get a
		// non-null value.
		navName = a.getString(R.styleable.BtnGroupSrc_tab_name);
		if (TextUtils.isEmpty(navName)) {
			navName = "N/A";
		}
		gStatus = a.getInt(R.styleable.BtnGroupSrc_status, 0);
		// 注意，TypedArray的对象需要回收，否则会提示有内存泄露。
		a.recycle();
	}

	public BtnGroupButton(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public void initViews() {
		// A child tagged "img_src" must exist, since updateImage, setNormal and setSelected use it
		// without a null check.
		imageView = findViewWithTag("img_src");
		noticeView = findViewById(R.id.img_notice);
		updateImage();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void updateImage() {

		if (this.gStatus == 1) {

			imageView.setImageResource(selectedResId);
		} else {

			imageView.setImageResource(normalResId);

		}
	}

	public int getGStatus() {
		return gStatus;
	}

	/**
	 * Changes only the stored status; call updateImage to redraw, or use setNormal or setSelected,
	 * which do both.
	 */
	public void setGStatus(int status) {
		this.gStatus = status;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setNormal() {
		imageView.setImageResource(normalResId);
		setGStatus(0);
	}

	public void setSelected() {
		imageView.setImageResource(selectedResId);
		setGStatus(1);
	}

	/**
	 * Ignored when the layout has no img_notice view.
	 */
	public void setNoticeVisibility(int visibility){
		if (noticeView != null) {
			noticeView.setVisibility(visibility);
		}
	}

	public String getNavName() {
		return navName;
	}
}

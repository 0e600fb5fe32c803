/*
 * Stores a raindrop height and a background colour for a plain view. Setting the colour also
 * applies it as the view's background, while the height is only stored and returned.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.view.View;

/**
 * 下雨
 */
public class RainView extends View {


    //雨点高度
    private int rainHeight;
    //雨点背景色
    private int rainBgColor;

    public RainView(Context context) {
        super(context);
    }

    public int getRainHeight() {
        return rainHeight;
    }

    public void setRainHeight(int rainHeight) {
        this.rainHeight = rainHeight;
    }

    public int getRainBgColor() {
        return rainBgColor;
    }

    public void setRainBgColor(int rainBgColor) {
        this.rainBgColor = rainBgColor;
        setBackgroundColor(this.rainBgColor);
    }

    public void setPx(int px) {

    }
}

/*
 * The oval is built once in the constructor, and play is the only place where an animator starts.
 * setWeatherInfo, setWeatherType and setCycleType each restart the animation through play, which
 * first stops any running one. On every frame, the update listener sets the oval's alpha, scale
 * and translation from the animated fraction and the current view sizes. continuous is checked at
 * each repeat, so it must be set before the first pass ends to take effect on that play.
 */
package com.veltetro.istar.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.util.Logger;

/**
 * 天气头部的周期动画容器。Placeholder art: one oval drawn in code, coloured by the weather code
 * and moved by the cycle type, the animation kind the weather answer names (0 clear: pulses in
 * place; 1 cloud and 4 fog/dust: drifts across; 2 rain: falls fast; 3 snow: falls slowly), always
 * fading in and out. It plays over and over while continuous, once otherwise; stop() ends it and
 * hides the oval.
 */
public class WeatherAnimateParentView extends FrameLayout {

    private View shapeView;
    private GradientDrawable shape;
    private ValueAnimator animator;
    private int weatherType;
    private int cycleType;
    private boolean continuous;

    public WeatherAnimateParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shapeView = new View(context);
        shapeView.setBackgroundDrawable(shape);
        shapeView.setVisibility(GONE);
        // 48 dp, for example 144 px at density 3.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(shapeView, new LayoutParams(size, size, Gravity.CENTER_VERTICAL));
    }

    /**
     * Takes the weather code and the cycle type from info and plays the animation. A code that is
     * not a number plays as 0.
     */
    public void setWeatherInfo(WeatherInfo info) {
        cycleType = info.cycleType;
        int type = 0;
        try {
            // Integer.parseInt also throws NumberFormatException for a null code, so a missing
            // code plays as 0 too; a null info throws earlier, at cycleType.
            type = Integer.parseInt(info.weatherType);
        } catch (NumberFormatException e) {
        }
        setWeatherType(type);
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
        play();
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
        play();
    }

    /**
     * Read at the end of every pass, so a running animation that is no longer continuous ends
     * with its current pass.
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        shapeView.setVisibility(GONE);
    }

    private void play() {
        // Cancelling runs onAnimationEnd, which hides the oval, so the visibility set below must
        // come after this call.
        stop();
        Logger.debug("WeatherAnimateParentView", "cycle--->play type=" + weatherType + " cycle=" + cycleType + " continuous=" + continuous);
        shape.setColor(getKindColor(weatherType));
        shapeView.setAlpha(0f);
        shapeView.setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Cycle type 2 takes 1500 ms per pass; every other type takes 4000 ms.
        animator.setDuration(cycleType == 2 ? 1500 : 4000);
        // The animation repeats without end, and a one-shot play is cut short in onAnimationRepeat
        // instead.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Fades in over the first half of a pass and out over the second.
                shapeView.setAlpha((float) Math.sin(Math.PI * f));
                float scale = 1f;
                // Centres the oval horizontally; for example a 1080 px view and a 144 px oval give
                // 468.
                float x = (getWidth() - shapeView.getWidth()) / 2f;
                float y = 0f;
                if (cycleType == 0) {
                    // The scale goes from 0.6 at both ends of a pass to 1.0 in the middle.
                    scale = 0.6f + 0.4f * (float) Math.sin(Math.PI * f);
                } else if (cycleType == 2 || cycleType == 3) {
                    // The oval sits centred vertically, so half the height above and below.
                    y = (f - 0.5f) * (getHeight() + shapeView.getHeight());
                } else {
                    // The oval drifts from just left of the view, at -144, to just past its right
                    // edge, at the view's width.
                    x = -shapeView.getWidth() + f * (getWidth() + shapeView.getWidth());
                }
                shapeView.setScaleX(scale);
                shapeView.setScaleY(scale);
                shapeView.setTranslationX(x);
                shapeView.setTranslationY(y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!continuous) {
                    // end jumps to the final value and runs onAnimationEnd, which hides the oval.
                    animation.end();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after cancel in stop, so every way out of the animation leaves the
                // oval hidden.
                shapeView.setVisibility(GONE);
            }
        });
        animator.start();
    }

    /**
     * Weather codes by kind: 0 sunny, 1-2 cloudy, 3-12, 19 and 21-25 rain, 13-17 and 26-28 snow,
     * 18 and 53 fog or haze, 20 and 29-31 dust; any other code is drawn white.
     */
    private int getKindColor(int type) {
        if (type == 0) {
            return Color.rgb(255, 204, 51);
        } else if (type == 1 || type == 2) {
            return Color.rgb(220, 226, 235);
        } else if ((type >= 3 && type <= 12) || type == 19 || (type >= 21 && type <= 25)) {
            return Color.rgb(90, 160, 230);
        } else if ((type >= 13 && type <= 17) || (type >= 26 && type <= 28)) {
            return Color.WHITE;
        } else if (type == 18 || type == 53) {
            return Color.rgb(170, 170, 170);
        } else if (type == 20 || (type >= 29 && type <= 31)) {
            return Color.rgb(205, 170, 110);
        }
        return Color.WHITE;
    }
}

/*
 * Relative layout that fades one step per call: each call makes it visible, moves alpha by 0.04
 * toward 1 or 0, clamps it and returns the result, so callers repeat until they read 1 or 0.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class FadeLayout extends RelativeLayout {

    public FadeLayout(final Context context) {
        super(context);
    }

    public float fadeIn() {
        this.setVisibility(View.VISIBLE);
        // From alpha 0 it takes 25 calls to reach 1.
        float alpha = getAlpha() + 0.04f;
        if (alpha > 1f) {
            alpha = 1f;
        }
        this.setAlpha(alpha);
        return alpha;
    }

    public float fadeOut() {
        this.setVisibility(View.VISIBLE);
        float alpha = getAlpha() - 0.04f;
        if (alpha < 0f) {
            alpha = 0f;
        }
        this.setAlpha(alpha);
        return alpha;
    }
}

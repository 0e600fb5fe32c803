/*
 * Abstract frame layout whose subclasses must supply show and hide for callers to toggle them.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout {

    public BaseFrameView(Context context) {
        super(context);
    }

    abstract public void show();
    abstract public void hide();
}

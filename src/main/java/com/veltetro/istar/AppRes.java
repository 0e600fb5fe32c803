package com.veltetro.istar;

/**
 * Resource arrays read by the custom views.
 */
public final class AppRes {

    public static final class Styleable {
        /** BtnGroupButton: 0 normal image, 1 selected image, 2 status, 3 name. */
        public static final int[] BtnGroupSrc = R.styleable.BtnGroupSrc;
    }
}

// Stand-in for Tencent's ad SDK: the banner size.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}

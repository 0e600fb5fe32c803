// Stand-in for Tencent's ad SDK: the banner's listener; onADReceiv() is called once the placeholder banner is loaded.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}

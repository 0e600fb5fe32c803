/*
 * Shows one native ad from the com.qq.e library in a FrameLayout and acts as its own load
 * listener. show stores the container and context, creates the NativeAD once and asks for one ad.
 * onADLoaded keeps the first result, and renderAd inflates the tx_native_itme layout. renderAd
 * fills the icon, image, title, description and a status-based button label, reports exposure and
 * forwards button clicks. onADStatusChanged refreshes the label, and onDestroy clears the
 * container and context.
 */
package com.veltetro.istar.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veltetro.istar.R;
import com.veltetro.istar.util.Logger;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class TxNativeAd extends AdProvider implements NativeAD.NativeAdListener {
    private NativeAD nativeAd;
    private NativeADDataRef adData;

    /**
     * Set only by show; onDestroy sets it to null, and renderAd checks for that.
     */
    public FrameLayout container;
    public Context context;
    public TextView downloadButton;

    @Override
    public void show(Context context, FrameLayout container, int adsFlag) {
        this.container = container;
        this.context = context;
        initNativeAd(context);
        // Asks for one ad; the result comes back through onADLoaded or onNoAD on this object.
        nativeAd.loadAD(1);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initNativeAd(Context context) {
        // Created once per instance, so later show calls reuse it with the context that was passed
        // first.
        if (nativeAd == null) {
            nativeAd = new NativeAD(context, "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", this);
        }

    }

    public void renderAd() {
        // After onDestroy there is no container to show the ad in.
        if (adData != null && container != null) {
            Logger.debug("ads-tx-native", "showAd " + adData.toString());

            // Inflated without a parent, so the root element's layout_ attributes are dropped and
            // the container's default layout params apply when the view is added.
            View view = LayoutInflater.from(context).inflate(R.layout.tx_native_itme, null);
            // Each render adds another view to the container; earlier ones are not removed.
            container.addView(view);

            ImageView iconImg = view.findViewById(R.id.img_item_icon);
            ImageView descImg = view.findViewById(R.id.img_desc);

            Picasso.with(context).load(adData.getIconUrl()).into(iconImg);
            Picasso.with(context).load(adData.getImgUrl()).into(descImg);

            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText(adData.getTitle());

            TextView descTv = view.findViewById(R.id.tv_desc);
            descTv.setText(adData.getDesc());
            downloadButton = view.findViewById(R.id.tv_down);
            downloadButton.setText(getButtonText());

            // Exposure is reported against the container only after all the views have been
            // filled.
            adData.onExposured(container);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adData.onClicked(v);
                }
            });
        }

    }


    @Override
    public void onADLoaded(List<NativeADDataRef> nativeADDataRefList) {

        Logger.debug("ads-tx-native", "onADLoaded");

        // Only the first ad is used; an empty list leaves adData unchanged and renders nothing.
        if (nativeADDataRefList.size() > 0) {
            adData = nativeADDataRefList.get(0);
            renderAd();
        }


    }

    @Override
    public void onNoAD(int errCode) {
        Logger.debug("ads-tx-native", "onNoAD i=" + errCode);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        Logger.debug("ads-tx-native", "onADStatusChanged");
        // Updates the button created by the latest renderAd, for example when download progress
        // changes the label.
        downloadButton.setText(getButtonText());
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, int errCode) {
        Logger.debug("ads-tx-native", "onADError error code=" + errCode);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once these are null, a late onADLoaded still stores the data, but renderAd's check stops
        // it from drawing anything.
        container = null;
        context = null;
    }

    /**
     * With no data it returns "……", and for an ad that is not an app it returns "查看详情". Otherwise
     * it picks a label by getAPPStatus. For example, status 4 with progress 35 gives "下载中35%",
     * while progress 0 gives plain "下载中". Any code not listed, such as 3, falls back to "查看详情".
     */
    private String getButtonText() {
        String text = "……";
        if (adData == null) {
            return text;
        } else if (!adData.isAPP()) {
            text = "查看详情";
        } else {
            switch (adData.getAPPStatus()) {
                case 0:
                    text = "点击下载";
                    break;
                case 1:
                    text = "点击启动";
                    break;
                case 2:
                    text = "点击更新";
                    break;
                case 4:
                    int progress = adData.getProgress();
                    if (progress > 0) {
                        text = "下载中" + progress + "%";
                    } else {
                        text = "下载中";
                    }

                    break;
                case 8:
                    text = "下载完成";
                    break;
                case 16:
                    text = "下载失败,点击重试";
                    break;
                default:
                    text = "查看详情";
                    break;
            }
        }
        return text;
    }
}

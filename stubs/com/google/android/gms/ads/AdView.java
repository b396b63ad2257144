// Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner is a plain view of one solid
// colour, sized from its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xff, 0x8f, 0x00));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }

    /** The listener that is set when the answer comes hears it. */
    public void loadAd(AdRequest request) {
        LoadAdError error = MobileAds.refusal(adUnitId);
        MobileAds.report(() -> {
            if (listener == null)
                return;
            if (error == null)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(error);
        });
    }

    /**
     * Does nothing in this stub; the SDK pauses the view's extra processing here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}

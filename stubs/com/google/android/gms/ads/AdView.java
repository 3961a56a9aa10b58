// Stand-in for the Mobile Ads SDK (not on Maven Central) and the ad server behind it: a banner, shown as a plain solid box of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 133, 244));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void loadAd(AdRequest request) {
        // An unset id gives failure 1 here; the real AdView throws when id or size is unset.
        request.send(adUnitId, () -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, errorCode -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** A destroyed banner answers no more. */
    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.getWidth() * density),
                adSize == null ? 0 : Math.round(adSize.getHeight() * density));
    }
}

// Stand-in for the Mobile Ads SDK (not on Maven Central) and the ad server behind it: a request, which the server answers
// on the main looper: an ad for a set ad unit id, an invalid request (1) without one.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final Bundle networkExtras = new Bundle();

        /**
         * The adapter class is ignored, so all extras share one bundle; the real SDK keeps them
         * per adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }

    /** Sends this request for the ad unit; the answer is posted to the main looper. */
    public void send(String adUnitId, Runnable onLoaded, IntConsumer onFailed) {
        Log.i("Ads", "request for " + adUnitId + " " + networkExtras);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onFailed.accept(ERROR_CODE_INVALID_REQUEST);
            } else {
                onLoaded.run();
            }
        });
    }
}

/*
 * Application object that every activity reaches through getApplication(), so one instance holds
 * state across screens. Each ad helper fills the caller's container or holder and hides it when
 * loading fails, so a failed ad leaves no empty gap. The text result works as a mailbox:
 * TextActivity writes the PNG bytes and the cancelled flag before it finishes, and the editor
 * reads them after it returns. The loading dialog is kept in a field so that showAdLoading and
 * hideAdLoading pair up across calls.
 */
package com.gardatix.newyearframes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The application: shows the banner, native and loading-dialog parts of the ads, and carries the
 * text screen's result (the text bitmap's bytes, or the cancelled flag) back to the editors.
 */
public class Global extends Application {
    /**
     * Null until a text is done, and set back to null when the text screen is left with back.
     */
    private byte[] textBitmapBytes;
    private boolean textCanceled;
    /**
     * At most one loading dialog is referenced at a time; the field is null when none is showing.
     */
    private Dialog adLoadingDialog;

    /**
     * Nothing in this app sells the premium upgrade, so every user is unpaid.
     */
    public boolean hasPremium() {
        return false;
    }

    public void loadBannerAd(Activity activity, final LinearLayout container) {
        if (hasPremium()) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.banner_id));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Hides the whole container on failure, so the layout collapses instead of keeping
                // an empty banner slot.
                container.setVisibility(View.GONE);
            }
        });
        // Clearing first means a second call for the same container replaces the banner instead of
        // adding another beside it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(final Activity activity, final FrameLayout holder) {
        if (hasPremium()) {
            holder.setVisibility(View.GONE);
            return;
        }
        new AdLoader.Builder(activity, getString(R.string.native_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Only the headline is shown, as plain text; the holder keeps its old
                        // state until a native ad arrives.
                        TextView headline = new TextView(activity);
                        headline.setText(nativeAd.getHeadline());
                        holder.removeAllViews();
                        holder.addView(headline);
                        holder.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        holder.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Covers the screen while an interstitial opens; hideAdLoading takes it away.
     */
    public void showAdLoading(Activity activity) {
        // Dismisses any dialog still open from an earlier call first, so the field never loses
        // track of a dialog that is showing.
        hideAdLoading();
        adLoadingDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
    }

    public void hideAdLoading() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
            // Clearing the field makes a second hideAdLoading call do nothing.
            adLoadingDialog = null;
        }
    }

    public boolean isTextCanceled() {
        return textCanceled;
    }

    public void setTextCanceled(boolean textCanceled) {
        this.textCanceled = textCanceled;
    }

    public byte[] getTextBitmapBytes() {
        return textBitmapBytes;
    }

    public void setTextBitmapBytes(byte[] textBitmapBytes) {
        this.textBitmapBytes = textBitmapBytes;
    }
}

// Stand-in for the Google Mobile Ads SDK (not served by a registry): answers every load with no fill.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

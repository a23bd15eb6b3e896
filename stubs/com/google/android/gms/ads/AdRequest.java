// Stand-in for the Google Mobile Ads SDK's AdRequest: it serves no ads, and the network extras
// that the screens pass are not sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Loads an ad into the given AdView using a default request with no extra settings.
 */
package calmerix.com.quotemaker.classes;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Admob {
    public static void loadAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}

/*
 * Animates onboarding pages while the ViewPager scrolls, fading and sliding child views in
 * proportion to how far each page sits from the centre.
 */
package calmerix.com.quotemaker.onboarding;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import calmerix.com.quotemaker.R;

public class OnboardingPageTransformer implements ViewPager.PageTransformer {

    @Override public void transformPage(View page, float position) {

        // Unboxes the position tag set by OnboardingAdapter, so a page with no tag throws here.
        int pagePosition = (int) page.getTag();

        float pageWidth = page.getWidth();
        float pageWidthTimesPosition = pageWidth * position;
        float absPosition = Math.abs(position);

        // Only pages that are partly on screen and moving are animated
        if (position <= -1.0f || position >= 1.0f) {

        } else if (position == 0.0f) {

        } else {

            View textView7 = page.findViewById(R.id.textView7);
            // At position 0.25 the alpha is 0.75. textView7 and textView8 are used without a null
            // check, so every page layout must contain them; imageView3 is optional.
            textView7.setAlpha( 1.0f - absPosition);

            View textView8 = page.findViewById(R.id.textView8);
            // On a 1000 px wide page at position 0.25, textView8 moves up by 125 px.
            textView8.setTranslationY(-pageWidthTimesPosition / 2f);
            textView8.setAlpha( 1.0f - absPosition);

            View imageView = page.findViewById(R.id.imageView3);
            if (imageView != null) {
                imageView.setAlpha( 1.0f - absPosition);
                // The image moves 1.5 times the page offset against the scroll: -375 px for a 1000
                // px page at position 0.25.
                imageView.setTranslationX(-pageWidthTimesPosition * 1.5f);
            }

        }
    }
}

/*
 * Supplies a ViewPager with three onboarding pages. It inflates one layout per position, tags each
 * view with its index, and adds the view to or removes it from the pager's container as pages are
 * created and destroyed.
 */
package calmerix.com.quotemaker.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import calmerix.com.quotemaker.R;

public class OnboardingAdapter extends PagerAdapter {
    private int[] layouts = {R.layout.onboarding_1,R.layout.onboarding_2, R.layout.onboarding_3};

    private Context context;

    public OnboardingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly below. The
        // position tag is what OnboardingPageTransformer reads back from each page.
        View view = inflater.inflate(layouts[position], collection, false);
        view.setTag(position);
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires every onboarding layout to have a ConstraintLayout root; any other
        // root type throws ClassCastException here.
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }
}

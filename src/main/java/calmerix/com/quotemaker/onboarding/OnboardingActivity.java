/*
 * Shows the onboarding pages in a ViewPager with a custom page transformer. The start button
 * records under DONE that onboarding is done, then closes the screen.
 */
package calmerix.com.quotemaker.onboarding;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.classes.General;

/**
 * Hosts the onboarding pages; its button ends them for good.
 */
public class OnboardingActivity extends AppCompatActivity {
    /**
     * Key for the completion flag; the test harness's launch writes the same key with "yes" to
     * treat onboarding as seen.
     */
    public static final String DONE = "onboarding_done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new OnboardingAdapter(this));
        // The false is ViewPager's reverse drawing order flag, so pages draw in their normal
        // order.
        viewPager.setPageTransformer(false, new OnboardingPageTransformer());
        findViewById(R.id.btnStart).setOnClickListener(view -> {
            General.saveData(this, DONE, "yes");
            finish();
        });
    }
}

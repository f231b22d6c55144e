/*
 * Checks app start: the launcher shows four category tabs from the server, with the first tab
 * colored from list_colors. It loads Latest's four posts and has the local QuoteRead table.
 * Onboarding appears on the first start only.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import calmerix.com.quotemaker.onboarding.OnboardingActivity;
import se.emilsjolander.sprinkles.Sprinkles;

public class StartTest extends AppHarness {

    @Test
    public void launcherOpensFeedWithServerCategories() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        waitFor("category tabs", () -> tabs.getTabCount() == 4);
        assertTrue(texts(tabs).containsAll(java.util.List.of("Latest", "Love", "Life", "Motivation")));
        // The expected color is the first entry of list_colors, parsed with Color.parseColor.
        int firstColor = Color.parseColor(context.getResources().getStringArray(R.array.list_colors)[0]);
        CardView firstTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.categoryCardView);
        assertEquals(firstColor, firstTab.getCardBackgroundColor().getDefaultColor());
        RecyclerView posts = main.findViewById(R.id.quote_recyclerView);
        waitFor("posts of Latest", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 4);
        // The QuoteRead table exists
        Sprinkles.getDatabase().rawQuery("SELECT quote_id FROM QuoteRead", null).close();
    }

    @Test
    public void onboardingShowsOnFirstStartOnly() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Built from the package's launch intent; on this first start MainActivity must start
        // OnboardingActivity, with three pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        OnboardingActivity onboarding = next(main, OnboardingActivity.class);
        androidx.viewpager.widget.ViewPager pager = onboarding.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        onboarding.findViewById(R.id.btnStart).performClick();
        assertTrue(onboarding.isFinishing());
        // A second MainActivity, created after Start was pressed, starts nothing, so the first
        // start is remembered.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}

/*
 * Hosts the bottom navigation: the feed and the settings tabs swap fragments in one container,
 * while the Create tab opens the editor as a separate screen. The onboarding screen is opened on
 * top whenever no value is stored under its done key. The feed is shown first only on a fresh
 * start, because after recreation the fragment manager restores the fragment that was showing.
 */
package calmerix.com.quotemaker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.onboarding.OnboardingActivity;

/**
 * The launcher: the feed and the settings as tabs, and the editor opened from the Create tab.
 * The onboarding pages show until they are finished once.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Checked on every creation, so onboarding keeps reappearing until it stores its done
        // value.
        if (General.getData(this, OnboardingActivity.DONE) == null) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        navigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navCreate) {
                startActivity(new Intent(this, CreateQuoteActivity.class));
                // Returning false keeps the Create tab from being selected, so the tab that was
                // showing stays highlighted.
                return false;
            }
            // Any item other than Settings shows a new feed fragment.
            show(item.getItemId() == R.id.navSettings ? new SettingFragment() : new QuotesFragment());
            return true;
        });
        // On recreation the restored fragment is kept; showing the feed here would replace it.
        if (savedInstanceState == null) {
            show(new QuotesFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}

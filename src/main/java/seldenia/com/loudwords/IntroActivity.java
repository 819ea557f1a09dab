/*
 * Decides at launch whether to show the three-page intro or go straight to MainActivity, keyed on
 * the default shared preference isIntroShown. The flag is written only by the start button, so
 * leaving the intro any other way, such as with Back, shows it again on the next launch.
 * openMainActivity both starts the word list and finishes this activity, so Back from the list
 * never returns to the intro.
 */
package seldenia.com.loudwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the intro pages on the first start only, then always opens the word list.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a first launch, or one after app data is cleared, shows the intro.
        // The return keeps setContentView and the pager setup from running on an activity that is
        // already finishing.
        if (spref.getBoolean("isIntroShown", false)) {
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_intro);

        List<ScreenItem> screens = new ArrayList<>();
        screens.add(new ScreenItem(getString(R.string.intro_title_1), getString(R.string.intro_description_1), R.drawable.intro_1));
        screens.add(new ScreenItem(getString(R.string.intro_title_2), getString(R.string.intro_description_2), R.drawable.intro_2));
        screens.add(new ScreenItem(getString(R.string.intro_title_3), getString(R.string.intro_description_3), R.drawable.intro_3));
        ViewPager pager = findViewById(R.id.intro_pager);
        pager.setAdapter(new IntroViewPagerAdapter(this, screens));

        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before MainActivity is
                // started.
                spref.edit().putBoolean("isIntroShown", true).commit();
                openMainActivity();
            }
        });
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

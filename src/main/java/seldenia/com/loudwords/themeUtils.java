/*
 * Holds the chosen app theme in a static field and applies it. changeToTheme records the choice,
 * then finishes the activity and starts it again. onActivityCreateSetTheme sets the matching style
 * on an activity. The value lives only in process memory.
 */
package seldenia.com.loudwords;

import android.app.Activity;
import android.content.Intent;

public class themeUtils {


    public final static int Light = 0;
    public final static int Dark = 1;

    private static int cTheme;

    public static void changeToTheme(Activity activity, int theme) {
        cTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }
    public static void setTheme(int theme) {cTheme = theme;}

    public static void onActivityCreateSetTheme(Activity activity) {
        switch (cTheme) {
            // default is listed first but falls through to Light, so any unknown value selects the
            // light theme.
            default:
            case Light:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                break;
            case Dark:
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }

}

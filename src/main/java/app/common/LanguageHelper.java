/*
 * Stores a language code in the PREFERENCE_NAME preferences file and applies it as the default
 * Locale and to the resources of an Activity's base context. loadLanguage must run first, because
 * it sets the static activity and preferences fields that applyLocale and setLanguage read; called
 * earlier, those two throw NullPointerException. On first use, loadLanguage stores "en".
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageHelper {

    static Activity activity;
    static SharedPreferences preferences;
    static Locale locale;
    static String language;

    public static String loadLanguage(Activity activity1) {

        activity = activity1;
        preferences = activity.getSharedPreferences(PrefKeys.PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A key stored as an empty string still counts as present. It is returned as "", and
        // applyLocale then leaves the locale unchanged.
        if (preferences.contains(PrefKeys.LANGUAGE_KEY)){

            language = preferences.getString(PrefKeys.LANGUAGE_KEY, "");
            applyLocale();
        }
        else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PrefKeys.LANGUAGE_KEY, "en");
            editor.commit();
            language = "en";
            applyLocale();
        }

        return language;
    }

    public static void applyLocale(){

        String lang = preferences.getString(PrefKeys.LANGUAGE_KEY, "");

        if (!(lang.equalsIgnoreCase(""))) {

            locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources()
                    .getDisplayMetrics());
        }
    }

    /**
     * The static language field is not updated here, so it keeps the old code until loadLanguage
     * runs again.
     */
    public static void setLanguage(String language){

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PrefKeys.LANGUAGE_KEY, language);
        editor.commit();
        applyLocale();
    }
}

package lv.inbox.mailapp.activity.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * A context in the language the user chose. The choice is kept in the default shared preferences,
 * so an activity created later (attachBaseContext) finds it again; an empty choice means the
 * system's language.
 */
public class LanguageContextWrapper extends ContextWrapper {

    private static final String KEY_LANGUAGE = "language";

    private LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Stores the language as the user's choice and returns the context in it; the process's
     * default locale follows. An empty language keeps the context as it is.
     */
    public static ContextWrapper create(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
        if (language == null || language.isEmpty()) {
            return new LanguageContextWrapper(context);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LanguageContextWrapper(context.createConfigurationContext(configuration));
    }

    public static String getUserPreferLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, "");
    }

    public static Locale systemLocal(Configuration configuration) {
        return configuration.getLocales().get(0);
    }
}

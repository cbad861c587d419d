/*
 * Holds the instance mode and domain read from private preferences, shared through a static
 * instance.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {

    public final SharedPreferences prefs;

    public static AppSettings instance;

    public int mode;
    public String domain;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "https://nitter.net");
        // 10 selects the default instance, 11 the custom domain.
        mode = prefs.getInt("mode", 10);
    }

}

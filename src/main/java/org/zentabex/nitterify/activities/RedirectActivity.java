/*
 * Takes an incoming link, moves its encoded path onto the configured instance, hands the result to
 * any app that can view it, and closes at once. An intent with no data only finishes.
 */
package org.zentabex.nitterify.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.settings.AppSettings;

import org.zentabex.nitterify.R;

public class RedirectActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings(getApplicationContext());
        }
        AppSettings settings = AppSettings.instance;

        Uri url;
        if (getIntent().getData() != null) {
            // The host, query and fragment of the incoming link are dropped; only the
            // still-encoded path is kept.
            String linkPath = getIntent().getData().getEncodedPath();
            if (settings.mode == 11) {
                // prepend https if the custom instance has no scheme; "host:port" parses as one
                url = Uri.parse(settings.domain + linkPath);
                if (url.getHost() == null) {
                    url = Uri.parse("https://" + settings.domain + linkPath);
                }
            } else {
                // default redirect (nitter.net)
                url = Uri.parse("https://nitter.net" + linkPath);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(url);
            try {
                // The application context is used here, which is why FLAG_ACTIVITY_NEW_TASK is
                // added; if no app can handle the link, only a toast is shown.
                getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException err) {
                Toast.makeText(getApplicationContext(), R.string.error_open_link, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}

/*
 * Lets the user pick the default or a custom instance and, on newer Android, open the system
 * screen for the app's link-opening defaults. onCreate creates the shared settings if needed,
 * restores the spinner and input from the stored mode, then registers this activity as the
 * listener for the spinner and both buttons. Picking the default entry stores mode 10 at once,
 * while the custom entry only reveals the input, and mode 11 is stored only after a confirmed URL
 * passes validation. Each change updates both the in-memory fields and preferences, so
 * RedirectActivity reads the new values.
 */
package org.zentabex.nitterify.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.adapter.ModeAdapter;
import app.settings.AppSettings;

import org.zentabex.nitterify.R;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public AppSettings settings;

    public View inputContainer;
    public EditText urlInput;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        Spinner networkSelector = findViewById(R.id.network_selector);
        View setUrl = findViewById(R.id.network_confirm);
        Button openSettings = findViewById(R.id.open_app_settings);
        inputContainer = findViewById(R.id.network_input_container);
        urlInput = findViewById(R.id.network_input);

        // Whichever activity starts first creates the shared settings, so both screens read and
        // write the same fields.
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings(getApplicationContext());
        }
        settings = AppSettings.instance;
        networkSelector.setAdapter(new ModeAdapter());

        // A stored mode other than 10 or 11 leaves the spinner and input at their layout defaults.
        switch (settings.mode) {
            case 11:
                networkSelector.setSelection(1, false);
                inputContainer.setVisibility(View.VISIBLE);
                urlInput.setText(settings.domain);
                break;

            case 10:
                networkSelector.setSelection(0, false);
                inputContainer.setVisibility(View.INVISIBLE);
                break;
        }
        // The settings action used by this button was added in Android 12, so on older versions
        // the button keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openSettings.setVisibility(View.VISIBLE);
        }
        networkSelector.setOnItemSelectedListener(this);
        openSettings.setOnClickListener(this);
        setUrl.setOnClickListener(this);
    }


    @Override
    public final void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        if (parent.getId() == R.id.network_selector) {
            switch (position) {
                case 0: // default
                    inputContainer.setVisibility(View.INVISIBLE);
                    // Returning to the default also clears the stored domain, so switching back to
                    // custom later shows an empty input.
                    settings.mode = 10;
                    settings.prefs.edit().putInt("mode", 10).apply();
                    settings.domain = "";
                    settings.prefs.edit().putString("domain", "").apply();
                    break;

                case 1: // custom instance
                    inputContainer.setVisibility(View.VISIBLE);
                    // This only reveals the input; the mode stays unchanged until the confirm
                    // button accepts a URL.
                    urlInput.setText(settings.domain);
                    break;
            }
        }
    }


    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.network_confirm) {
            String nitterUrl = urlInput.getText().toString();
            if (Patterns.WEB_URL.matcher(nitterUrl).matches()) {
                urlInput.setText(nitterUrl);
                settings.domain = nitterUrl;
                settings.prefs.edit().putString("domain", nitterUrl).apply();
                settings.mode = 11;
                settings.prefs.edit().putInt("mode", 11).apply();
                Toast.makeText(getApplicationContext(), R.string.info_instance_set, Toast.LENGTH_SHORT).show();
            } else {
                urlInput.setError(getString(R.string.error_wrong_url));
            }
        } else if (view.getId() == R.id.open_app_settings) {
            Intent intent = new Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

/*
 * Tests the app's settings screen and link redirect under Robolectric, starting each activity from
 * the intent Android would deliver rather than by naming its class. Each test begins with the
 * static AppSettings instance cleared and reads or seeds the "settings" preferences, where "mode"
 * is 10 for the default instance or 11 for a custom one and "domain" holds the custom URL. The
 * launch and redirect helpers both go through start, which resolves the intent against the
 * manifest, sets the activity up and drains the main looper. Opened links and toasts are then read
 * back from Robolectric's shadows.
 */
package org.zentabex.nitterify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zentabex.nitterify.R;

/** The app's jobs, each started from the intent Android would send. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clearing the static instance means no AppSettings object from an earlier test is carried
        // over; the restart test clears it again mid-test for the same reason.
        AppSettings.instance = null;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Resolves the intent through the manifest and starts the activity it names. */
    private Activity start(Intent intent) throws Exception {
        // resolveActivity returns null when no manifest filter matches, so start only works for
        // intents the manifest accepts; anything else fails on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Draining the looper runs work posted during setup, such as the spinner's selection
        // callback or the redirect's startActivity, before any assertion looks at state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity launch() throws Exception {
        // The cast holds only while the launcher entry in the manifest is MainActivity.
        return (MainActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity redirect(String link) throws Exception {
        // BROWSABLE is the category a browser adds to a link, so this checks the redirect's intent
        // filter as a real tap would reach it.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private void select(MainActivity activity, int position) {
        activity.<Spinner>findViewById(R.id.network_selector).setSelection(position);
        // Spinner reports a new selection through a posted callback, so the listener has not run
        // until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm(MainActivity activity, String text) {
        activity.urlInput.setText(text);
        activity.findViewById(R.id.network_confirm).performClick();
    }

    private String openedLink() {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // started activity or null.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void openScreenShowsBothModesAndHidesInputInDefaultMode() throws Exception {
        MainActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.network_selector);
        assertEquals(2, spinner.getCount());
        TextView custom = (TextView) spinner.getAdapter().getView(1, null, spinner);
        assertEquals(app.getString(R.string.custom_instance), custom.getText().toString());
        // A delta of 0 requires the dropdown text size to equal the dimension exactly.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.text_size_dropdown), custom.getTextSize(), 0);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(View.INVISIBLE, activity.inputContainer.getVisibility());
    }

    @Test
    public void storedCustomModeIsRestoredThenChoosingDefaultStoresModeTen() throws Exception {
        // Seeding the preferences before launch checks that onCreate restores custom mode and its
        // domain.
        prefs.edit().putInt("mode", 11).putString("domain", "https://n.example.org").commit();
        MainActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.network_selector);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(View.VISIBLE, activity.inputContainer.getVisibility());
        assertEquals("https://n.example.org", activity.urlInput.getText().toString());

        select(activity, 0);
        assertEquals(View.INVISIBLE, activity.inputContainer.getVisibility());
        assertEquals(10, prefs.getInt("mode", 0));
        // Switching to default mode writes an empty domain rather than removing it, since the null
        // default would otherwise be returned.
        assertEquals("", prefs.getString("domain", null));
    }

    @Test
    public void confirmingCustomUrlStoresItAndSurvivesRestart() throws Exception {
        MainActivity activity = launch();
        select(activity, 1);
        assertEquals(View.VISIBLE, activity.inputContainer.getVisibility());
        confirm(activity, "n.example.org");
        assertEquals(app.getString(R.string.info_instance_set), ShadowToast.getTextOfLatestToast());
        assertEquals(11, prefs.getInt("mode", 0));

        AppSettings.instance = null;
        redirect("https://twitter.com/jack/status/20");
        assertEquals("https://n.example.org/jack/status/20", openedLink());
    }

    @Test
    public void wrongUrlShowsErrorAndStoresNothing() throws Exception {
        MainActivity activity = launch();
        select(activity, 1);
        for (String text : new String[]{"", "not a url"}) {
            // Clearing the error first proves each confirm sets it again rather than leaving the
            // earlier one showing.
            activity.urlInput.setError(null);
            confirm(activity, text);
            assertEquals(app.getString(R.string.error_wrong_url), activity.urlInput.getError().toString());
        }
        // Neither the mode nor the domain is written, not even for selecting custom mode, until a
        // URL is accepted.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void openByDefaultButtonOpensTheAppsSettings() throws Exception {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.open_app_settings);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, started.getAction());
        assertEquals("package:org.zentabex.nitterify", started.getDataString());
    }

    @Test
    public void linkOpensItsPathOnNitterInDefaultMode() throws Exception {
        // Only the path survives: the query "?s=1" and fragment "#top" are dropped and the host
        // becomes nitter.net.
        Activity activity = redirect("https://x.com/jack/status/20?s=1#top");
        assertEquals("https://nitter.net/jack/status/20", openedLink());
        assertTrue(activity.isFinishing());
        // A link on an unrelated host matches no filter, so the app claims only the hosts it
        // rewrites.
        assertNull(app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/jack")), 0));
    }

    @Test
    public void customDomainKeepsItsSchemeOnRedirect() throws Exception {
        prefs.edit().putInt("mode", 11).putString("domain", "http://n.example.org").commit();
        redirect("https://twitter.com/jack/status/20");
        assertEquals("http://n.example.org/jack/status/20", openedLink());
    }

    @Test
    public void noDataStartsNothingAndFinishes() {
        // Built directly because an intent with no data URI is not a link the helpers could
        // resolve.
        Activity activity = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkNoAppCanOpenShowsError() throws Exception {
        // With activity checking on, startActivity throws when nothing can handle the link, and
        // the redirect shows an error toast instead.
        shadowOf(app).checkActivities(true);
        redirect("https://x.com/jack/status/20");
        assertEquals(app.getString(R.string.error_open_link), ShadowToast.getTextOfLatestToast());
    }
}

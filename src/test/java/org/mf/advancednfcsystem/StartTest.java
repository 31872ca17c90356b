/*
 * Checks where AdvancedNfcSystem sends each launch. A normal start goes to SplashActivity and from
 * there to the setup screen. A guard screen opens instead when NFC is missing or off, when there
 * is no active network, or when the service is already running. The tests also check the guard
 * screens' buttons, that an intent without an action clears the status notification, and that a
 * launch within 5 s of the time stored under J is skipped.
 */
package org.mf.advancednfcsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;

import java.util.Collections;

import org.junit.Test;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystem;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystemConfigurationActivity;
import org.mf.advancednfcsystem.activity.NoDataConnectionActivity;
import org.mf.advancednfcsystem.activity.NoNfcDeviceActivity;
import org.mf.advancednfcsystem.activity.ServiceAlreadyStartedActivity;
import org.mf.advancednfcsystem.activity.SplashActivity;
import org.mf.advancednfcsystem.db.DBHelper;
import org.mf.advancednfcsystem.service.AdvancedNfcSystemService;
import org.mf.advancednfcsystem.stub.StandInTag;
import org.mf.advancednfcsystem.util.NotificationUtils;

/** How the app starts, and the guards in front of the setup screen. */
public class StartTest extends PhoneTest {

    private Intent launcher() {
        // The main/launcher intent that the home screen sends.
        return Intent.makeMainActivity(new ComponentName(app, AdvancedNfcSystem.class));
    }

    /** Presses the button, and checks that it starts only the store page of the pro edition. */
    private void assertOpensTheProStorePage(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The store link must be a bare ACTION_VIEW with no component and no extras, and nothing
        // else may be started after it.
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.mf.advancednfcsystem.pro", store.getDataString());
        assertNull(store.getComponent());
        assertNull(store.getExtras());
        assertNull(nextStarted());
    }

    @Test
    public void launcherOpensTheSetupScreenAfterTheSplash() throws Exception {
        start(AdvancedNfcSystem.class, launcher());

        // The entry screen only forwards to SplashActivity; the setup screen comes from the splash
        // once its work is done.
        Intent setup = afterSplash(nextStarted());
        assertStarts(AdvancedNfcSystemConfigurationActivity.class, setup);
        AdvancedNfcSystemConfigurationActivity screen = start(AdvancedNfcSystemConfigurationActivity.class, setup);
        // Each main button of the setup screen must exist in its inflated layout.
        for (int id : new int[] {R.id.button_guide, R.id.button_configTag, R.id.button_resetTag,
                R.id.button_readTag, R.id.button_getProVersion}) {
            assertNotNull(screen.findViewById(id));
        }
    }

    @Test
    public void withoutNfcHardwareOrWithNfcOffTheNoNfcScreenOpens() {
        // First the adapter is turned off while the feature is still present, then the feature is
        // removed; both cases reach the no-NFC screen.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        start(AdvancedNfcSystem.class, launcher());
        assertStarts(NoNfcDeviceActivity.class, nextStarted());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        start(AdvancedNfcSystem.class, launcher());
        assertStarts(NoNfcDeviceActivity.class, nextStarted());
    }

    @Test
    public void theFreeEditionWithoutADataConnectionOpensTheNoDataScreen() {
        // With no active network, the free edition goes to the no-data screen instead of the
        // splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(AdvancedNfcSystem.class, launcher());
        assertStarts(NoDataConnectionActivity.class, nextStarted());
    }

    @Test
    public void setupAskedWhileTheServiceRunsOpensTheAlreadyStartedScreen() throws Exception {
        // The ActivityManager shadow lists this service as running, and that is what the entry
        // screen checks.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AdvancedNfcSystemService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        start(AdvancedNfcSystem.class, launcher());
        assertStarts(ServiceAlreadyStartedActivity.class, nextStarted());

        // J holds the time of the last intent handled; setting it to 0 puts it far back, so the
        // touch below is not skipped as a repeat.
        new DBHelper(app).AddOrModifyProperty("J", "0");
        StandInTag unknown = new StandInTag(text("hello"));
        // Even a tag with unknown text leads to the already-started screen while the service runs.
        start(AdvancedNfcSystem.class, touch(unknown.tag(new byte[] {1}), unknown.getMessage()));
        assertStarts(ServiceAlreadyStartedActivity.class, nextStarted());
    }

    @Test
    public void guardScreensCloseOnExitAndLinkOnlyToTheStore() {
        Activity noNfc = start(NoNfcDeviceActivity.class, null);
        assertOpensTheProStorePage(noNfc, R.id.button_getProVersionNoNfcDevice);
        noNfc.findViewById(R.id.button_exit).performClick();
        // Exit finishes the screen, and isFinishing is true right after the click.
        assertTrue(noNfc.isFinishing());

        Activity noData = start(NoDataConnectionActivity.class, null);
        assertOpensTheProStorePage(noData, R.id.button_getProVersionNoDataConnection);
        noData.findViewById(R.id.button_exit).performClick();
        assertTrue(noData.isFinishing());

        Activity alreadyStarted = start(ServiceAlreadyStartedActivity.class, null);
        alreadyStarted.findViewById(R.id.button_exit).performClick();
        assertTrue(alreadyStarted.isFinishing());

        // The setup screen's pro button follows the same store rule.
        assertOpensTheProStorePage(start(AdvancedNfcSystemConfigurationActivity.class, null), R.id.button_getProVersion);
    }

    @Test
    public void anIntentWithoutActionRemovesTheNotification() {
        // Posted under the same id that the service uses, so the check below sees that
        // notification removed.
        NotificationUtils.showStatusbarNotification(app, "title", "", 123456);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(123456));

        // An intent without an action makes the entry screen cancel that notification.
        start(AdvancedNfcSystem.class, new Intent());
        assertNull(shadowOf(notifications).getNotification(123456));
    }

    @Test
    public void anIntentWithinFiveSecondsOfTheLastOneIsSkipped() {
        // J is set 6 s back, just past the 5 s window, so the first launch goes ahead and stores a
        // new time.
        new DBHelper(app).AddOrModifyProperty("J", Long.toString(System.currentTimeMillis() - 6000));
        start(AdvancedNfcSystem.class, launcher());
        assertStarts(SplashActivity.class, nextStarted());

        // A second launch at once falls within 5 s of that time, so nothing is started.
        start(AdvancedNfcSystem.class, launcher());
        assertNull(nextStarted());
    }
}

/*
 * Drives AdvancedNfcSystemService in real time under Robolectric. Each tag touch goes through
 * AdvancedNfcSystem, which must start the service with the enable action, and the test then feeds
 * that intent to a service controller it builds itself. The tests watch the status notification
 * and the phone's settings. Clearing the StandInTag's presence lets them check that the service
 * restores what it recorded and then stops itself. Other cases cover a call postponing the
 * restore, a touch during the shutdown window, a restart from persisted data, and a map whose
 * restore flag is off.
 */
package org.mf.advancednfcsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystem;
import org.mf.advancednfcsystem.service.AdvancedNfcSystemService;
import org.mf.advancednfcsystem.stub.StandInTag;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The service on a programmed tag: it applies the tag's settings, restores the phone's own when the
 * tag is gone (after the free edition's 10 s poll and 60 s window), and resumes after a restart.
 */
public class ServiceTest extends PhoneTest {

    /**
     * Id for every touch that must count as the same tag; the window test uses a different id to
     * show that another tag does not count.
     */
    private static final byte[] ID = {0x04, 0x11, 0x22, 0x33};
    /**
     * B, G, C and M here each differ from the state phoneState sets, so every applied and every
     * restored change can be seen.
     */
    private static final String PROGRAMMED = "@AdvNFCSys:B=T;G=F;C=0;M=T;E=T;I=T";

    /**
     * Field initialisers run after PhoneTest's app field is set, so these services belong to the
     * same application.
     */
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Bluetooth off, Wi-Fi on, ringer normal at volume 3, rotation off. */
    @Before
    public void phoneState() {
        // Each value is the one assertRestored expects back after a restore.
        shadowOf(bluetooth).setEnabled(false);
        wifi.setWifiEnabled(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /** The phone touches the tag: AdvancedNfcSystem starts the service, which gets the intent. */
    private ServiceController<AdvancedNfcSystemService> touchTag(StandInTag standIn, byte[] id,
            ServiceController<AdvancedNfcSystemService> running) throws Exception {
        // The touch intent makes the entry activity start the service; the test then takes that
        // queued start request.
        start(AdvancedNfcSystem.class, touch(standIn.tag(id), standIn.getMessage()));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AdvancedNfcSystemService.class.getName(), intent.getComponent().getClassName());
        assertEquals("ADVANCED_NFC_SYSTEM_ENABLE_ACTION", intent.getAction());
        ServiceController<AdvancedNfcSystemService> service =
                running != null ? running.withIntent(intent) : Robolectric.buildService(AdvancedNfcSystemService.class, intent).create();
        // Calls onStartCommand with flags 0 and start id 1 on the test's own thread.
        return service.startCommand(0, 1);
    }

    /** Touches the tag and waits until the thread has applied it and holds the tag. */
    private ServiceController<AdvancedNfcSystemService> activate(StandInTag standIn) throws Exception {
        ServiceController<AdvancedNfcSystemService> service = touchTag(standIn, ID, null);
        // The enabled notice shows that the map has been applied.
        awaitNotice(R.string.enabled_notification_title, 10);
        Thread.sleep(1000); // the thread connects to the tag right after its notification
        return service;
    }

    private String notice() {
        // Only this one notification id is read; its title is preferred, with its text as the
        // fallback.
        Notification notification = shadowOf(notifications).getNotification(123456);
        if (notification == null) {
            return null;
        }
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        // A missing title and text give the string "null" instead of throwing, so awaitNotice just
        // keeps polling.
        return String.valueOf(title != null ? title : notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void awaitNotice(int text, int seconds) throws InterruptedException {
        await(() -> app.getString(text).equals(notice()), seconds);
    }

    private void awaitStop(ServiceController<AdvancedNfcSystemService> service, int seconds) throws InterruptedException {
        // Becomes true when the service calls stopSelf; the tests check the restored settings
        // right after.
        await(() -> shadowOf(service.get()).isStoppedBySelf(), seconds);
    }

    private int rotation() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
    }

    /**
     * Compares against phoneState's values and expects the disabled notice.
     */
    private void assertRestored() {
        assertFalse(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, rotation());
        assertEquals(app.getString(R.string.disabled_notification), notice());
    }

    @Test
    public void aProgrammedTagIsAppliedAndTheSettingsComeBackWhenItIsGone() throws Exception {
        StandInTag standIn = new StandInTag(text(PROGRAMMED));
        // activate returns only after the enabled notice and one second more, so the settings
        // below are already applied.
        ServiceController<AdvancedNfcSystemService> service = activate(standIn);

        assertTrue(bluetooth.isEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, rotation());
        // Activation vibrates for 500 ms and takes a wake lock that stays held while the tag is
        // monitored.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Before applying, the service records the phone's own state with the same keys: Bluetooth
        // off as B=F, and the normal ringer at volume 3 as C=2 and D=3.
        HashMap<String, String> recorded = AdvancedNfcSystemUtil.getDevicesStatusFromPersistence(app);
        assertEquals("F", recorded.get("B"));
        assertEquals("T", recorded.get("G"));
        assertEquals("2", recorded.get("C"));
        assertEquals("3", recorded.get("D"));
        assertEquals("F", recorded.get("M"));
        // The applied map is persisted too, so a restarted service can find out what it has to
        // undo.
        assertEquals(AdvancedNfcSystemUtil.deserializePropertyMap(PROGRAMMED),
                AdvancedNfcSystemUtil.getPropertiesMapFromPersistence(app));

        // With the tag gone, the next poll fails and the shutting-down notice appears; Bluetooth
        // stays on during the window until the restore.
        standIn.setPresent(false);
        awaitNotice(R.string.shutting_down_notification, 20);
        assertTrue(bluetooth.isEnabled());
        awaitStop(service, 75);
        assertRestored();
        // The wake lock has been released by the time the service stops.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCallInProgressHoldsTheRestoreUntilItEnds() throws Exception {
        StandInTag standIn = new StandInTag(text(PROGRAMMED));
        ServiceController<AdvancedNfcSystemService> service = activate(standIn);

        standIn.setPresent(false);
        awaitNotice(R.string.shutting_down_notification, 20);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call during the window must postpone the restore.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        awaitNotice(R.string.on_call_notification_title, 10);
        // Three seconds into the call, the service is still running and the tag's settings are
        // still in place.
        Thread.sleep(3000);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(bluetooth.isEnabled());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Once the call is idle, the restore and the stop follow; this wait allows 85 s.
        awaitStop(service, 85);
        assertRestored();
    }

    @Test
    public void theSameTagTouchedInTheWindowKeepsTheSettingsAnotherTagDoesNot() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone with Wi-Fi alone
        StandInTag standIn = new StandInTag(text(PROGRAMMED));
        ServiceController<AdvancedNfcSystemService> service = activate(standIn);
        standIn.setPresent(false);
        awaitNotice(R.string.shutting_down_notification, 20);

        // Same text but another id: this touch must not cancel the shutdown.
        touchTag(new StandInTag(text(PROGRAMMED)), new byte[] {0x04, 0x55}, service);
        Thread.sleep(5500); // past the 5 s in which a repeated intent is skipped
        // The notice still reads shutting down, so the other tag was ignored.
        assertEquals(app.getString(R.string.shutting_down_notification), notice());

        standIn.setPresent(true);
        // The original tag, back and touched with the same id, cancels the shutdown: the enabled
        // notice is showing when touchTag returns.
        touchTag(standIn, ID, service);
        assertEquals(app.getString(R.string.enabled_notification_title), notice());
        // Three seconds later the service has neither gone back to shutting down nor stopped.
        Thread.sleep(3000);
        assertEquals(app.getString(R.string.enabled_notification_title), notice());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(bluetooth.isEnabled());

        standIn.setPresent(false);
        awaitStop(service, 85);
        assertRestored();
    }

    @Test
    public void afterARestartTheRecordedSettingsAreRestored() throws Exception {
        // Persists a recorded phone state and an applied map as an earlier run would have, with no
        // service running.
        AdvancedNfcSystemUtil.persistDevicesStatus(app, true, true, false, AudioManager.RINGER_MODE_NORMAL, 3, false);
        AdvancedNfcSystemUtil.persistPropertiesMap(app, AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:B=T;G=T;I=T"));
        shadowOf(bluetooth).setEnabled(true);

        ServiceController<AdvancedNfcSystemService> service = Robolectric.buildService(AdvancedNfcSystemService.class).create();
        // A null intent reaches onStartCommand, as on a restart, and the service restores from
        // what was persisted.
        service.get().onStartCommand(null, 0, 1);
        awaitStop(service, 75);

        assertTrue(bluetooth.isEnabled()); // recorded on, so it stays on
        // Wi-Fi ends up off although phoneState turned it on, so the persisted record, not the
        // live state, drives the restore.
        assertFalse(wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.disabled_notification), notice());
    }

    @Test
    public void withoutRestoreStatusTheMapIsOnlyApplied() throws Exception {
        StandInTag standIn = new StandInTag(text("@AdvNFCSys:B=T;I=F"));
        // With I=F the map is applied within the start command itself; Bluetooth is on without any
        // wait.
        touchTag(standIn, ID, null);
        assertTrue(bluetooth.isEnabled());
        assertEquals(app.getString(R.string.enabled_notification_title), notice());
        Thread.sleep(1000);
        assertNull(AdvancedNfcSystemUtil.getDevicesStatusFromPersistence(app)); // no thread recorded the phone

        shadowOf(bluetooth).setEnabled(false);
        // On a restart, a persisted map with I=F is simply applied again.
        AdvancedNfcSystemUtil.persistPropertiesMap(app, AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:B=T;I=F"));
        Robolectric.buildService(AdvancedNfcSystemService.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(bluetooth.isEnabled());
    }
}

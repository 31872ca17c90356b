/*
 * Base for the Robolectric tests. Before each test it reports NFC as present and turns the default
 * adapter on. Its helpers start activities, pop the next started intent, build the NDEF intent a
 * tag touch sends, answer dialogs and poll for conditions. A test usually starts one screen, takes
 * the intent that screen fires with nextStarted, and starts the next screen from it. afterSplash
 * chains this through SplashActivity, which hands its intent on only after work the test must wait
 * for.
 */
package org.mf.advancednfcsystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.mf.advancednfcsystem.activity.SplashActivity;
import org.mf.advancednfcsystem.stub.StandInTag;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.TextRecord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A phone with NFC present and on, as the tests start on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    /**
     * Robolectric's application; its shadows record feature flags and the activities and services
     * started from it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void nfcOn() {
        // Both steps are needed: with the feature present but the adapter off, StartTest shows
        // that a launch still goes to the no-NFC screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, post-create and resume, so whatever the screen starts in
        // those callbacks is already queued for nextStarted.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected Intent nextStarted() {
        // Pops started intents in order and returns null once none are left, which tests use to
        // prove nothing more was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The intent that SplashActivity, started by splashIntent, hands on once its task is done. */
    protected Intent afterSplash(Intent splashIntent) throws Exception {
        assertStarts(SplashActivity.class, splashIntent);
        start(SplashActivity.class, splashIntent);
        // A one-element array lets the lambda hand out the intent, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll drains the main looper first, so work the splash posted back can run
            // before the queue is checked.
            idle();
            return (next[0] = nextStarted()) != null;
        }, 10);
        return next[0];
    }

    protected static void assertStarts(Class<?> activityClass, Intent intent) {
        // Fails with a readable message instead of a NullPointerException on getComponent below.
        org.junit.Assert.assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    protected static NdefMessage text(String text) throws Exception {
        return new NdefMessage(new NdefRecord[] {NfcUtil.createRecord(text)});
    }

    /** The text that the stand-in tag holds now. */
    protected static String textOn(StandInTag standIn) {
        // Reads only the first record; parse gives null for a non-text record, which would throw
        // here.
        return TextRecord.parse(standIn.getMessage().getRecords()[0]).getText();
    }

    /** The intent that the phone sends when it touches a tag holding message. */
    protected static Intent touch(Tag tag, NdefMessage message) {
        // Carries the tag and a one-message array, the extras an NDEF_DISCOVERED dispatch brings.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, such as work posted by clicks and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest dialog with its positive (yes) or negative (no) button. */
    protected static void answer(boolean yes) {
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling after the click lets the button's listener work, such as a tag write, finish
        // before the caller checks it.
        idle();
    }

    protected static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Real time is measured, and the condition is checked every 200 ms; with seconds = 10 the
        // deadline lies 10,000 ms ahead, and the error comes on the first check past it.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting after " + seconds + " s");
            }
            Thread.sleep(200);
        }
    }
}

/*
 * Checks what AdvancedNfcSystemConfigurationActivity does with a tag: it reads the tag's text into
 * PopupActivity, resets it, and initialises or configures it after confirmation dialogs. The tests
 * also cover the guide video, the options menu and the double-back exit. setupScreen opens the
 * screen and, when given a tag, delivers it as a tag-discovered intent; a null tag leaves the
 * screen without one, which is how the error toasts are reached. Every write is checked by reading
 * the StandInTag's message back.
 */
package org.mf.advancednfcsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;

import org.junit.Test;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystem;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystemConfigurationActivity;
import org.mf.advancednfcsystem.activity.PopupActivity;
import org.mf.advancednfcsystem.activity.SelectOperationsActivity;
import org.mf.advancednfcsystem.activity.VideoActivity;
import org.mf.advancednfcsystem.stub.StandInTag;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** What the setup screen does with a stand-in tag: initialise, read, reset, configure, guide. */
public class TagSetupTest extends PhoneTest {

    private static final byte[] ID = {0x04, (byte) 0xA3, 0x10};

    /** The setup screen, open, with the tag delivered to it as the phone does. */
    private AdvancedNfcSystemConfigurationActivity setupScreen(Tag tag) {
        // setup() takes the screen to resumed before any tag arrives, as when a tag is touched
        // while the screen is open.
        ActivityController<AdvancedNfcSystemConfigurationActivity> controller =
                Robolectric.buildActivity(AdvancedNfcSystemConfigurationActivity.class).setup();
        if (tag != null) {
            // newIntent delivers the intent through onNewIntent; the read, reset and configure
            // tests rely on the screen keeping the tag from there.
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        }
        return controller.get();
    }

    private static String toast() {
        // Text of the most recent toast shown during this test.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void anUnknownTagIsInitialisedAfterTwoConfirmations() throws Exception {
        StandInTag standIn = new StandInTag(text("hello"));
        // A touch on a tag without the prefix goes through the splash to the setup screen, which
        // then asks twice.
        start(AdvancedNfcSystem.class, touch(standIn.tag(ID), standIn.getMessage()));

        Intent setup = afterSplash(nextStarted());
        assertStarts(AdvancedNfcSystemConfigurationActivity.class, setup);
        start(AdvancedNfcSystemConfigurationActivity.class, setup);
        answer(true); // initialise it?
        // After the first yes the tag is unchanged; only the second confirmation writes.
        assertEquals("hello", textOn(standIn));
        answer(true); // overwrite?

        // Initialising writes the bare prefix, which RulesTest shows parses to an empty map.
        assertEquals("@AdvNFCSys:", textOn(standIn));
    }

    @Test
    public void readShowsTheTagsTextOrEmptyAndWithoutATagAnError() throws Exception {
        // Read starts PopupActivity with the tag's text, and the popup shows it.
        setupScreen(new StandInTag(text("hello")).tag(ID)).findViewById(R.id.button_readTag).performClick();
        Intent popup = nextStarted();
        assertStarts(PopupActivity.class, popup);
        assertEquals("hello", ((TextView) start(PopupActivity.class, popup).findViewById(R.id.popupText)).getText().toString());

        setupScreen(new StandInTag(text("")).tag(ID)).findViewById(R.id.button_readTag).performClick();
        // An empty text reaches the popup as <empty> through the stringToPrint extra.
        assertEquals("<empty>", nextStarted().getStringExtra("stringToPrint"));

        // Without a tag, nothing is started and the detection error is toasted.
        setupScreen(null).findViewById(R.id.button_readTag).performClick();
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.error_detected), toast());
    }

    @Test
    public void resetWritesAnEmptyTextRecordOnceConfirmed() throws Exception {
        StandInTag standIn = new StandInTag(text("@AdvNFCSys:B=T"));
        // Reset asks first; the write happens only on yes.
        setupScreen(standIn.tag(ID)).findViewById(R.id.button_resetTag).performClick();
        answer(true);

        // An empty text record is written, not an empty message, since textOn still finds a text
        // record.
        assertEquals("", textOn(standIn));
        assertEquals(app.getString(R.string.ok_writing), toast());
    }

    @Test
    public void aWriteWithTheTagGoneOrWithoutATagShowsAnError() throws Exception {
        StandInTag standIn = new StandInTag(text("hello"));
        setupScreen(standIn.tag(ID)).findViewById(R.id.button_resetTag).performClick();
        // The tag goes away between the click and the answer, so the write itself fails.
        standIn.setPresent(false);
        answer(true);
        // The tag is made present again only so its unchanged text can be read back.
        standIn.setPresent(true);
        assertEquals("hello", textOn(standIn));
        assertEquals(app.getString(R.string.error_writing), toast());

        setupScreen(null).findViewById(R.id.button_resetTag).performClick();
        // Confirming with no tag at all gives the detection error, not the writing error.
        answer(true);
        assertEquals(app.getString(R.string.error_detected), toast());
    }

    @Test
    public void configureShowsTheTagsSettingsAndSaveWritesThemBack() throws Exception {
        // The select screen's controls must reflect this map.
        StandInTag standIn = new StandInTag(text("@AdvNFCSys:B=T;G=F;C=2;D=5"));
        setupScreen(standIn.tag(ID)).findViewById(R.id.button_configTag).performClick();
        answer(true);

        Intent select = nextStarted();
        assertStarts(SelectOperationsActivity.class, select);
        SelectOperationsActivity screen = start(SelectOperationsActivity.class, select);
        assertTrue(((CheckBox) screen.findViewById(R.id.bluetoothCheckBox)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.mobileDataCheckBox)).isChecked());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.wifiSpinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) screen.findViewById(R.id.normalRadio)).isChecked());
        assertEquals(5, ((SeekBar) screen.findViewById(R.id.ringtoneSeekBar)).getProgress());
        assertTrue(((CheckBox) screen.findViewById(R.id.restoreStatusCheckBox)).isChecked());

        ((CheckBox) screen.findViewById(R.id.mobileDataCheckBox)).setChecked(true);
        screen.findViewById(R.id.selectOperationSaveButton).performClick();

        HashMap<String, String> saved = AdvancedNfcSystemUtil.deserializePropertyMap(textOn(standIn));
        assertEquals("T", saved.get("B"));
        assertEquals("T", saved.get("F"));
        assertEquals("F", saved.get("G"));
        assertEquals("2", saved.get("C"));
        assertEquals("5", saved.get("D"));
        assertEquals("T", saved.get("I"));
        // Saving also closes the select screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configureWritesTheOpenerOnATagWithoutIt() throws Exception {
        StandInTag standIn = new StandInTag(text("hello"));
        setupScreen(standIn.tag(ID)).findViewById(R.id.button_configTag).performClick();
        answer(true);

        // A tag without the prefix gets the bare prefix written on confirm, and the select screen
        // then starts with no map extra.
        assertEquals("@AdvNFCSys:", textOn(standIn));
        Intent select = nextStarted();
        assertStarts(SelectOperationsActivity.class, select);
        assertNull(select.getExtras().get("propertiesMap"));
    }

    @Test
    public void backOnTheOperationsScreenAsksBeforeLeaving() throws Exception {
        SelectOperationsActivity screen = Robolectric.buildActivity(SelectOperationsActivity.class).setup().get();
        // Back opens a confirmation instead of leaving; the screen finishes only after yes.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        answer(true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guidePlaysTheHelpVideo() throws Exception {
        // The guide button starts VideoActivity with the help video's raw-resource URI.
        setupScreen(null).findViewById(R.id.button_guide).performClick();
        Intent video = nextStarted();
        assertStarts(VideoActivity.class, video);

        VideoView view = (VideoView) start(VideoActivity.class, video).findViewById(R.id.videoView);
        assertEquals("android.resource://org.mf.advancednfcsystem/" + R.raw.help_video,
                shadowOf(view).getVideoURIString());
        // The resource must open and yield at least one byte; read returns -1 for an empty file,
        // which would fail here.
        assertTrue(app.getResources().openRawResource(R.raw.help_video).read() >= 0);
    }

    @Test
    public void optionsMenuAndDoubleBack() throws Exception {
        AdvancedNfcSystemConfigurationActivity screen = setupScreen(null);
        RoboMenu menu = new RoboMenu(app);
        // The screen fills the menu directly, and its items get ids 0 to 4 in title order.
        screen.onCreateOptionsMenu(menu);
        int[] titles = {R.string.help, R.string.menu_config_tag, R.string.menu_resetTag, R.string.menu_readTag, R.string.menu_exit};
        assertEquals(titles.length, menu.size());
        for (int id = 0; id < titles.length; id++) {
            assertEquals(app.getString(titles[id]), menu.findItem(id).getTitle().toString());
        }
        // Item 0 opens the guide, item 3 tries a read and fails for want of a tag, and item 4
        // finishes the screen.
        screen.onOptionsItemSelected(menu.findItem(0));
        assertStarts(VideoActivity.class, nextStarted());
        screen.onOptionsItemSelected(menu.findItem(3));
        assertEquals(app.getString(R.string.error_detected), toast());
        screen.onOptionsItemSelected(menu.findItem(4));
        assertTrue(screen.isFinishing());

        screen = setupScreen(null);
        // The first back press only shows a hint toast, and a second one straight after exits.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.backOneMoreTimeForExit), toast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Checks the rules the rest of the app builds on. It covers how TextRecord reads an NDEF text
 * payload, and how the semicolon-separated pairs after the prefix become a map. It also covers
 * what enableAdvancedNfcSystemService changes on the phone for a given map. Last, it checks how
 * SelectOperationsActivity turns its controls back into the text it writes to a StandInTag.
 */
package org.mf.advancednfcsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NdefRecord;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.mf.advancednfcsystem.activity.SelectOperationsActivity;
import org.mf.advancednfcsystem.stub.StandInTag;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.InstalledAppsSingleton;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.TextRecord;

/** The rules that the app rests on: the tag's text, its map, and how a map is applied and edited. */
public class RulesTest extends PhoneTest {

    @Test
    public void textRecordsReadUtf8AndUtf16AndNothingElse() throws Exception {
        // A record built by NfcUtil.createRecord must read back unchanged, so the writer and the
        // parser agree on the status byte and the language code.
        assertEquals("@AdvNFCSys:B=T", TextRecord.parse(NfcUtil.createRecord("@AdvNFCSys:B=T")).getText());

        // Java's UTF-16 encoder writes a big-endian byte-order mark first, and the UTF-16 decoder
        // consumes it, so the text reads back as plain "ciao".
        byte[] text = "ciao".getBytes(StandardCharsets.UTF_16);
        byte[] payload = new byte[3 + text.length];
        // Bit 7 set picks UTF-16, and the low six bits give a two-byte language code, so the text
        // starts at index 1 + 2 = 3.
        payload[0] = (byte) (0x80 | 2);
        payload[1] = 'i';
        payload[2] = 't';
        System.arraycopy(text, 0, payload, 3, text.length);
        assertEquals("ciao", TextRecord.parse(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload)).getText());

        // A URI record fails the TNF and type check, so parse gives null rather than reading its
        // payload as text.
        assertNull(TextRecord.parse(NdefRecord.createUri("http://localhost/")));
        assertNull(NfcUtil.readFromTag(new Intent())); // a tag without NDEF messages holds no text
    }

    @Test
    public void theMapSkipsThePrefixAndPairsWithoutAValue() {
        // There are three pairs: K has an empty value and is dropped, and the trailing semicolon
        // adds nothing, which leaves two entries.
        HashMap<String, String> map = AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:B=T;K=;G=F;");
        assertEquals(2, map.size());
        assertEquals("T", map.get("B"));
        assertEquals("F", map.get("G"));
        // A bare prefix gives an empty map, not null, since isEmpty is called on it.
        assertTrue(AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:").isEmpty());
        // Keys may be longer than one letter; AB is kept whole.
        assertEquals("T", AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:AB=T").get("AB"));

        // NfcUtil's serializer and parser keep an empty value through a round trip.
        HashMap<String, String> written = new HashMap<>();
        written.put("AB", "");
        assertEquals(written, NfcUtil.deserializePropertyMap(NfcUtil.serializePropertyMap(written)));
    }

    @Test
    public void applyingSetsVolumeOnlyForNormalWiFiOnRotationOffAndLaunchesTheApp() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off and auto-rotation on, so G=T and N=T must each change a setting for the
        // asserts below to pass.
        wifi.setWifiEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        // A is matched against app labels; here it names this app, so its launch intent must be
        // the next started activity.
        AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(app, false, false, false, true,
                AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:C=2;D=5;G=T;N=T;A=" + app.getString(R.string.app_name)));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                nextStarted().getComponent());
        // C carries AudioManager's ringer number, so 2 is normal; the ring volume from D=5 is
        // applied in that mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        // C=1 switches to vibrate, but the ring volume stays at 5 although D=2 was given, since
        // volume is set only for normal.
        AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(app,
                AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:C=1;D=2"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        // A ringer value that is not a number leaves the mode as it was, and no exception reaches
        // the caller.
        AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(app, AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:C=x"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Naming an app that has no launch intent must start nothing rather than fail.
        PackageInfo keyboard = new PackageInfo(); // installed, with no launcher activity
        keyboard.packageName = "org.example.keyboard";
        keyboard.applicationInfo = new ApplicationInfo();
        keyboard.applicationInfo.packageName = keyboard.packageName;
        keyboard.applicationInfo.nonLocalizedLabel = "Keyboard";
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        // InstalledAppsSingleton keeps its list in the private static _instance; clearing it by
        // reflection makes the next lookup include the package just installed.
        Field apps = InstalledAppsSingleton.class.getDeclaredField("_instance"); // listed anew
        apps.setAccessible(true);
        apps.set(null, null);
        AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(app, AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:A=Keyboard"));
        assertNull(nextStarted());
    }

    @Test
    public void theOperationsScreenKeepsRotationExclusiveAndStoresVolumeOnlyForNormal() throws Exception {
        // The tag holds only the bare prefix; the screen receives the map and the tag through its
        // two extras.
        StandInTag standIn = new StandInTag(text("@AdvNFCSys:"));
        HashMap<String, String> map = AdvancedNfcSystemUtil.deserializePropertyMap("@AdvNFCSys:M=T;C=2;D=4;I=F");
        SelectOperationsActivity screen = start(SelectOperationsActivity.class,
                new Intent().putExtra("propertiesMap", map).putExtra("advanced_nfc_system_tag", standIn.tag(new byte[] {7})));
        CheckBox rotationOn = screen.findViewById(R.id.rotationOnCheckBox);
        CheckBox rotationOff = screen.findViewById(R.id.rotationOffCheckBox);
        // M=T shows as the rotation-on box ticked, and I=F leaves the restore-status box unticked.
        assertTrue(rotationOn.isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.restoreStatusCheckBox)).isChecked());
        // The two rotation boxes exclude each other, so ticking off clears on.
        rotationOff.setChecked(true);
        assertFalse(rotationOn.isChecked());

        ((RadioButton) screen.findViewById(R.id.silentRadio)).setChecked(true);
        screen.findViewById(R.id.selectOperationSaveButton).performClick();
        // Saving writes a fresh map: silent is stored as C=0, D is dropped because volume is kept
        // only for normal, and the rotation choice comes out as N=T and M=F.
        HashMap<String, String> saved = AdvancedNfcSystemUtil.deserializePropertyMap(textOn(standIn));
        assertEquals("0", saved.get("C"));
        assertNull(saved.get("D"));
        assertEquals("T", saved.get("N"));
        assertEquals("F", saved.get("M"));

        ((CheckBox) screen.findViewById(R.id.ringerModeCheckBox)).setChecked(false);
        // Unticking the ringer box hides its options, and C then disappears from what is saved.
        assertEquals(View.GONE, screen.findViewById(R.id.ringerModeLinearLayout).getVisibility());
        screen.findViewById(R.id.selectOperationSaveButton).performClick();
        assertNull(AdvancedNfcSystemUtil.deserializePropertyMap(textOn(standIn)).get("C"));
    }
}

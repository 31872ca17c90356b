package org.mf.advancednfcsystem;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystem;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystemConfigurationActivity;

/** How the app starts, and the guards in front of the setup screen. */
public class StartTest extends PhoneTest {

    @Test
    public void launcherOpensTheSetupScreenAfterTheSplash() throws Exception {
        start(AdvancedNfcSystem.class, Intent.makeMainActivity(
                new android.content.ComponentName(app, AdvancedNfcSystem.class)));

        Intent setup = afterSplash(nextStarted());
        assertStarts(AdvancedNfcSystemConfigurationActivity.class, setup);
        AdvancedNfcSystemConfigurationActivity screen = start(AdvancedNfcSystemConfigurationActivity.class, setup);
        for (int id : new int[] {R.id.button_guide, R.id.button_configTag, R.id.button_resetTag,
                R.id.button_readTag, R.id.button_getProVersion}) {
            assertNotNull(screen.findViewById(id));
        }
    }
}

/*
 * Part of the stand-in NFC tag: an empty shadow that replaces Robolectric's own shadow of
 * android.nfc.tech.BasicTagTechnology, so that the framework's real code runs and reaches the
 * StandInTag through the tag service.
 */
package org.mf.advancednfcsystem.stub;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class FrameworkTagTechnology {
}

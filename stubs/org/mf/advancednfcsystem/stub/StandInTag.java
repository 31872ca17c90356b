/*
 * Stand-in for a physical NFC tag, a device that this host lacks. It keeps one NDEF message in
 * memory and answers the framework's tag service, so that the app reaches it through the real
 * android.nfc.Tag and android.nfc.tech.Ndef. setPresent(false) takes it away, as when the phone
 * leaves the tag.
 */
package org.mf.advancednfcsystem.stub;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;

public class StandInTag extends INfcTag.Default {

    /** android.nfc.tech.TagTechnology.NDEF */
    private static final int NDEF = 6;
    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;

    private volatile NdefMessage message;
    private volatile boolean present = true;

    public StandInTag(NdefMessage message) {
        this.message = message;
    }

    /** The tag as the phone hands it to the app, with the given id. */
    public Tag tag(byte[] id) {
        Bundle extras = new Bundle();
        extras.putInt("ndefmaxlength", 1024);
        extras.putInt("ndefcardstate", 2); // read/write
        extras.putParcelable("ndefmsg", message);
        extras.putInt("ndeftype", 2);
        return new Tag(id, new int[] {NDEF}, new Bundle[] {extras}, 1, 0L, this);
    }

    public NdefMessage getMessage() {
        return message;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public int connect(int serviceHandle, int technology) {
        return present ? SUCCESS : ERROR_IO;
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        return present;
    }

    @Override
    public boolean isNdef(int serviceHandle) {
        return true;
    }

    @Override
    public NdefMessage ndefRead(int serviceHandle) {
        return present ? message : null;
    }

    @Override
    public int ndefWrite(int serviceHandle, NdefMessage message) {
        if (!present) {
            return ERROR_IO;
        }
        this.message = message;
        return SUCCESS;
    }
}

/*
 * An NDEF Text record (TNF_WELL_KNOWN, RTD_TEXT) as NfcUtil.createRecord writes it. The payload's
 * status byte gives the encoding in bit 7 (set for UTF-16, clear for UTF-8) and the length of the
 * language code in its low 6 bits; the text follows the code.
 */
package org.mf.advancednfcsystem.util;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

public class TextRecord {

    private final String text;

    private TextRecord(String text) {
        this.text = text;
    }

    /**
     * Returns the text record that record holds, or null for any other kind of record.
     */
    public static TextRecord parse(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        byte[] payload = record.getPayload();
        Charset encoding = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        int languageCodeLength = payload[0] & 0x3F;
        int textStart = 1 + languageCodeLength;
        return new TextRecord(new String(payload, textStart, payload.length - textStart, encoding));
    }

    public String getText() {
        return text;
    }
}

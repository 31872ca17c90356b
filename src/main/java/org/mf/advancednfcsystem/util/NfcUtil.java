/*
 * Reads and writes NDEF text records on NFC tags, and converts between a key=value map and the
 * string stored on a tag. Writing runs writeStringOnTag, then writeModeOn, then write, which
 * builds its record with createRecord; writeModeOff always runs afterwards. Reading uses
 * readFromTag(Intent), which reads the messages carried in the intent, or readFromTag(Tag), which
 * connects to the tag. Both pass one message to NdefMessageParser and keep the last text found.
 * serializePropertyMap builds the string that deserializePropertyMap splits back, and getTagId
 * renders tag id bytes as hex.
 */
package org.mf.advancednfcsystem.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.exception.TagNotPresentException;
import org.mf.advancednfcsystem.exception.TagNotWritableException;

/**
 * Categoria di classi di utilità completa di metodi di utilità generale
 * per le operazioni di base con il tag NFC e per la generazione del
 * testo da scrivere sul tag in base a specifiche configurazioni.
 */
public class NfcUtil {
    /**
     * Variabili private membro della classe
     */
    private static final String className = NfcUtil.class.getName(); // Nome della classe per le stampe di log
    /**
     * Lookup table from a 4-bit value (0 to 15) to its uppercase hex digit, indexed by getTagId.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Scrive il testo passato sul tag NFC fisico come messaggio NDEF
     * contenente un unico record di testo.
     * Se lo spazio del tag non è sufficiente viene solo stampato un errore di log.
     *
     * @param text Text -> Il testo da scrivere sul Tag
     * @param tag Tag -> Il tag fisico connesso
     * @throws IOException               -> Se ci sono problemi di I/O o altri errori durante
     *                                   la transcodifica del tag
     * @throws FormatException           -> Se il formato del messaggio NDEF non e' valido
     * @throws TagNotPresentException    -> Il tag non e' presente durante la transcodifica
     * @throws TagNotWritableException   -> Il tag non è scrivibile
     */
    public static void write(String text, Tag tag) throws IOException, FormatException, TagNotPresentException, TagNotWritableException {
        // Creazione del messaggio NDEF
        NdefRecord[] records = { createRecord(text) };
        // The message always holds exactly one record, the text record from createRecord.
        NdefMessage message = new NdefMessage(records);
        // Ottieni un'istanza del tag
        Ndef ndef = Ndef.get(tag);
        // A missing tag raises TagNotPresentException before the NDEF check. A tag without NDEF
        // support makes Ndef.get return null, which raises TagNotWritableException.
        if(tag == null)
            throw new TagNotPresentException("Tag not connected");
        if(ndef == null)
            throw new TagNotWritableException("Tag not writable");
        // Apre la connessione al tag
        ndef.connect();
        try {
            // Controllo dello spazio disponibile
            if (ndef.getMaxSize() < message.toByteArray().length) {
                // Messaggio troppo grande
                MLog.e(className, "Insufficent storage");
            }
            // Transcodifica del tag
            ndef.writeNdefMessage(message);
        } finally {
            // Chiude la connessione al tag
            ndef.close();
        }
    }

    /**
     * Metodo statico che crea un record NDEF di testo racchiudendo i byte della
     * stringa del parametro preceduti dal codice della lingua di base.
     * Nel nostro caso utilizziamo la lingua basica inglese.
     *
     *             payload[0] = status byte (length of language code)
     *             payload[1..length of language code] = language code
     *             payload[1 + length of language code..end] = text
     *
     * @param text String -> Il testo
     * @throws UnsupportedEncodingException
     */
    public static NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        // The language code is fixed, and its byte length becomes the status byte. The status byte
        // keeps only that length, so its top bit, which the NDEF text format uses to flag UTF-16,
        // stays clear and readers decode the text as UTF-8.
        String lang       = "en"; // Lingua di base
        // getBytes() with no charset uses the platform default, which is UTF-8 on Android and
        // matches the encoding the status byte declares.
        byte[] textBytes  = text.getBytes();
        byte[] langBytes  = lang.getBytes("US-ASCII");
        int    langLength = langBytes.length;
        int    textLength = textBytes.length;
        // Layout is one status byte, then the language bytes, then the text bytes. For "hi" that
        // is 1 + 2 + 2 = 5 bytes: {2, 'e', 'n', 'h', 'i'}.
        byte[] payload    = new byte[1 + langLength + textLength];
        payload[0] = (byte) langLength;                                 // Status byte
        System.arraycopy(langBytes, 0, payload, 1, langLength);         // Lang code
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);// Text
        // TNF_WELL_KNOWN together with RTD_TEXT marks a standard text record. The id field is left
        // empty.
        return new NdefRecord(
                NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT,
                new byte[0],
                payload
        );
    }

    /**
     * Legge un dato da un Intent che ha scatenato il rilevamento di un NFC Tag
     *
     * @param intent   Intent -> L'intent che ha scatenato il rilevamento
     * @return         String -> Stringa ottenuta dalla lettura
     */
    public static String readFromTag(Intent intent) {
        String result = null;
        NdefMessage[] msgs = null;

        // Si prende l'array di NdefMessages passati nell'intent come extra.
        // Se non ci sono messaggi l'array non verrà creato
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // EXTRA_NDEF_MESSAGES is absent when the dispatched tag carried no NDEF data. The else
        // branch then supplies a one-record message, so msgs[0] below always exists.
        if (rawMsgs != null) {
            // Si prende un messaggio NDEF e lo si piazza nell'array 'msgs'
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                // The entries are copied one at a time because a Parcelable[] cannot be cast to
                // NdefMessage[] as a whole.
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        }
        else {
            // Non ci sono messaggi NDEF che mappano nel tag fisico, quindi si crea
            // dunque un NDEF Record e un associato NDEF Message vuoto.
            byte[] empty = new byte[0];
            // An all-empty TNF_UNKNOWN record stands in for missing data, so the parsing step
            // below runs the same way whether or not the tag had NDEF content.
            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
            NdefMessage msg = new NdefMessage(new NdefRecord[] {
                    record
            });
            msgs = new NdefMessage[] {
                    msg
            };
        }

        // Si effettua il parsing del messaggio per poterne estrarre la lista di testi
        List<TextRecord> records = NdefMessageParser.parse(msgs[0]);
        // Only the first message is parsed; any further messages in the extra are ignored.
        if(records != null) {
            // Per ogni testo nella lista:
            // - Si prende e salva il testo nella variabile result
            for(TextRecord record : records) {
                // Each pass overwrites result, so with several text records the last one's text is
                // returned. With none, the method returns null.
                result = record.getText();
            }
        }

        return result;
    }

    /**
     * Restituisce il tag connesso contenuto nel Bundle degli extra
     *
     * @param  intent -> Il Bundle da cui leggere il tag
     * @return Il tag connesso fisicamente
     */
    public static Tag getConnectedTag(Bundle intent) {
        // The argument is a Bundle, such as an intent's extras. getParcelable returns null when no
        // EXTRA_TAG entry is present.
        return intent.getParcelable(NfcAdapter.EXTRA_TAG);
    }

    /**
     * Questo metodo si occupa di rileggere un esatto NFC Tag, questo è necessario
     * prima di poter transare su quel determinato tag fisico. Se si prova a
     * transcodificare un tag dopo averlo appena rilevato, ritornerà un erorre
     * in quanto questo richiede di leggerlo nuovamente.
     *
     * @param  tag  Tag     -> Il tag fisico connesso
     * @return      String  -> Stringa ottenuta dalla lettura
     * @throws IOException      -> Se ci sono problemi di I/O o altri errori durante
     *                          la transcodifica del tag
     * @throws FormatException  -> Se il formato del messaggio NDEF non e' valido
     * @throws TagNotPresentException -> Il tag non e' presente durante la transcodifica
     */
    public static String readFromTag(Tag tag) throws IOException, FormatException, TagNotPresentException {
        String result = null;
        // Ndef.get returns null for a tag without NDEF support. Nothing is then read and the
        // method returns null.
        Ndef ndef = Ndef.get(tag);
        // Se si tratta di un Tag vuoto oppure non NDEF si restituisce null
        if (ndef != null) {
            // Si prendono i dati dal tag
            if (!ndef.isConnected()) {
                // A connection is opened only if none is open. It is closed right after reading,
                // even when reading fails, so a later write must connect again, as write does.
                ndef.connect();
            }

            // getNdefMessage returns null for an NDEF-formatted tag that holds no message, which
            // also leads to a null result.
            NdefMessage ndefMessage;
            try {
                ndefMessage = ndef.getNdefMessage();
            } finally {
                ndef.close();
            }

            if (ndefMessage != null) {
                // Si effettua il parsing del messaggio per poterne estrarre la lista di testi
                List<TextRecord> records = NdefMessageParser.parse(ndefMessage);
                if(records != null) {
                    // Per ogni testo nella lista:
                    // - Si prende e salva il testo nella variabile result
                    for(TextRecord record : records) {
                        // As in the Intent version, the text of the last parsed record is the one
                        // returned.
                        result = record.getText();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Metodo che mette il tag in modalità scrittura abilitando il
     * foreground dispatch, se l'adapter è disponibile.
     */
    public static void writeModeOn(Activity activity, NfcAdapter nfcAdapter, PendingIntent mPendingIntent,
                               IntentFilter[] mWriteTagFilters) {
        // Foreground dispatch sends tag intents that match mWriteTagFilters to mPendingIntent
        // while the activity is in front. The null tech list applies no technology filter. A null
        // adapter, as on devices without NFC, makes the call a no-op.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(activity, mPendingIntent, mWriteTagFilters, null);
    }

    /**
     * Metodo che toglie il tag dalla modalità scrittura disabilitando il
     * foreground dispatch, se l'adapter è disponibile.
     */
    public static void writeModeOff(Activity activity, NfcAdapter nfcAdapter) {
        // Must be paired with writeModeOn; writeStringOnTag calls it from its finally block.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(activity);
    }


    /**
     * Writes valueToWrite to tag and reports the outcome with a Toast. Returns true only if write
     * returned without throwing. Foreground dispatch is on only for the write, and the finally
     * block turns it off on every path: null tag, success, caught exception, or an unchecked
     * exception that still propagates.
     */
    public static boolean writeStringOnTag(Activity activity, NfcAdapter nfcAdapter, PendingIntent mPendingIntent, IntentFilter[] mWriteTagFilters, Tag tag, String valueToWrite) {
        boolean result = false;
        try {
            try {
                if (tag == null) {
                    // A null tag shows the error_detected message and returns false without
                    // calling write.
                    Toast.makeText(activity, activity.getString(R.string.error_detected), Toast.LENGTH_SHORT).show();
                } else {
                    writeModeOn(activity, nfcAdapter, mPendingIntent, mWriteTagFilters);
                    write(valueToWrite, tag);
                    Toast.makeText(activity, activity.getString(R.string.ok_writing), Toast.LENGTH_SHORT).show();
                    // Set only after write returns, so any exception leaves the result false.
                    result = true;
                }
            } catch (IOException e) {
                Toast.makeText(activity, activity.getString(R.string.error_writing), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (FormatException e) {
                Toast.makeText(activity, activity.getString(R.string.error_writing), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (TagNotPresentException e) {
                Toast.makeText(activity, activity.getString(R.string.error_detected), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (TagNotWritableException e) {
                Toast.makeText(activity, activity.getString(R.string.error_not_writable), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } finally {
            // Also runs when tag was null and writeModeOn was never called; the adapter null check
            // keeps that harmless.
            NfcUtil.writeModeOff(activity, nfcAdapter);
        }
        return result;
    }

    /**
     * Metodo che deserializza il contenuto del tag, composto da coppie
     * chiave=valore separate da punto e virgola, in una map.
     *
     * @param tagContent String -> La rappresentazione del tag serializzata
     * @return HashMap<String, String> -> La map dei contenuti del tag
     */
    public static HashMap<String, String> deserializePropertyMap(String tagContent) {
        // Returned empty, never null, when the content is rejected or contains no '='.
        HashMap<String, String> results = new HashMap<>();

        // Se il tag non &egrave; vuoto e ha al suo interno il segno di uguale (=) allora:
        // 1. Prendi la sottostringa a partire dal carattere prima di questo e dividi la stringa per i
        //    punti e virgola
        // 2. Per ogni elemento separato (del tipo NomeParametro=valore)
        //    dividi per uguale e salva l'elemento nella map
        if(StringUtil.isNotNull(tagContent) && tagContent.contains("=")) {
            // Text is kept from just after the last ':' before the first '='. For "hdr:k=1;j=2"
            // that is substring(4), "k=1;j=2", and splitting on ';' gives "k=1" and "j=2".
            String[] ss = tagContent.substring(tagContent.lastIndexOf(":", tagContent.indexOf("="))+1).split(";"); // Divide la stringa per ;
            for(String s: ss) {
                // Each segment must hold '='. The -1 limit keeps an empty value, so "k=" gives
                // k with "". A repeated key keeps its later value.
                String[] contentPart = s.split("=", -1); // Divide la stringa per =
                results.put(contentPart[0], contentPart[1]);
            }
        }

        return results;
    }

    /**
     * Metodo che serializza la mappa dei contenuti del tag,
     *
     * @param tagContentMap HashMap<String, String> -> La map dei contenuti del tag
     * @return String -> La stringa serializzata
     */
    public static String serializePropertyMap(HashMap<String, String> tagContentMap) {
        // Every result starts with this fixed header. deserializePropertyMap skips the header by
        // cutting after its ':'. A null or empty map yields only the header.
        StringBuffer resultBuffer = new StringBuffer(AdvancedNfcSystemConstants.TAG_CONTENT);
        // Counts entries written so far, so that ';' goes between entries but not after the last
        // one; two entries give "a=1;b=2".
        int counter = 0;

        // Per ogni chiave dell'hashmap
        if(tagContentMap != null && tagContentMap.size() > 0) {
            // Entries come out in HashMap iteration order, which is unspecified, so equal maps may
            // serialize in different orders.
            for(String key: tagContentMap.keySet()) {
                // Si aggiungono la chiave, il segno di uguale e il valore
                resultBuffer.append(key).append("=").append(tagContentMap.get(key));
                // Se l'elemento corrente non è l'ultimo si aggiunge il punto e virgola
                if(counter < tagContentMap.size() - 1) {
                    resultBuffer.append(";");
                }
                counter++;
            }
        }

        return resultBuffer.toString();
    }

    /**
     * Metodo statico da utilizzare per convertire l'array di byte
     * contenente l'ID del tag. Più facile da usare e in formato standard.
     *
     * @param bytes byte[] -> L'array di byte di dimensione non fissa
     * @return String -> La stringa esadecimale scritta in formato user-friendly
     */
    public static String getTagId(byte[] bytes) {
        // Two hex digits per byte, high nibble first, so 0x4F gives "4F". An empty array gives an
        // empty string.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0 to 255. For example, (byte)0xA3 is
            // -93, becomes 163, and v >>> 4 is then 10, giving 'A' rather than an invalid index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

} // Fine classe 'NfcUtil'

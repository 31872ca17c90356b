/*
 * Turns an NdefMessage into a list of TextRecords by passing each of its NdefRecords to
 * TextRecord.parse. Records for which TextRecord.parse returns null are dropped.
 */
package org.mf.advancednfcsystem.util;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsabile del parsing di un NDEF Message.
 */
public class NdefMessageParser {
    // Previene la crezione di oggetti di questa classe
    private NdefMessageParser() {}

    /**
     * Effettua il parsing di un NFC NDEF Message per ricavarne la lista di TextRecord.
     *
     * @param record NdefMessage -> Il messaggio NDEF
     * @return List<TextRecord> -> La lista ricavata dal parsing, null se vuota
     */
    public static List<TextRecord> parse(NdefMessage record) {
        // Init
        List<TextRecord> textRecords = new ArrayList<>();
        // Stays null unless at least one record parses. A message with no records, or with none
        // that parse, yields null, so callers must test for null rather than for an empty list.
        List<TextRecord> result = null;

        // Si prendono i record contenuti nel messaggio
        NdefRecord[] records = record.getRecords();
        if (records != null && records.length > 0) {
            // Ogni piccolo record verrà parsato e inserito nella lista
            for(NdefRecord recordTemp : records) {
                TextRecord textRecord = TextRecord.parse(recordTemp);
                if(textRecord != null)
                    textRecords.add(textRecord);
            }
        }

        // Se ci sono elementi nella lista l'oggetto non viene settato a null
        if(textRecords != null && textRecords.size() > 0)
            result = textRecords;

        // The list keeps the order of the records in the message.
        return result;
    }

} // Fine classe 'NdefMessageParser'

/*
 * Shows a progress bar on the notification with fixed id 123456, filling from when run starts
 * until the wall-clock instant targetMilliseconds, then cancels it. Elapsed time is re-measured
 * from System.currentTimeMillis on each pass, so late wake-ups from sleep do not make the bar
 * drift. Another thread can call kill to stop early: it sets stopping and waits until run sets
 * stopped and removes the notification.
 */
package org.mf.advancednfcsystem.util;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;

/**
 * Thread per gestire una notifica in informabar con effetti grafici (barra di progresso)
 * e temporali. La notifica rimane nella informabar fino al raggiungimento
 * dell'istante indicato.
 */
public class TimedNotificationThread extends Thread {
    /**
     * Variabili membro della classe.
     */
    private static final String className = TimedNotificationThread.class.getName();
    private long targetMilliseconds; // Il target cui si punta
    private long duration;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private volatile boolean stopping = false;
    private volatile boolean stopped = false;

    public TimedNotificationThread(long targetMilliseconds, NotificationCompat.Builder builder, NotificationManager notificationManager) {
        super();
        this.targetMilliseconds = targetMilliseconds;
        this.builder = builder;
        this.notificationManager = notificationManager;
    }

    public void run() {
        // Reset relativo valori del lavoro; stopping stays, so a kill that comes before run
        // still ends it at once
        stopped = false;
        // Si inizia a contare ora il tempo trascorso
        long startMilliseconds = System.currentTimeMillis();
        // duration is derived on each run. With a start of 10,000 and a target of 16,000 it is
        // 6,000 ms, which becomes the bar's maximum, and each sleep lasts 120 ms. A target already
        // reached gives zero or less, so the loop is skipped and the notification is cancelled at
        // once.
        duration = targetMilliseconds - startMilliseconds;
        int timeElapsed = 0;

        // Finche non scado il tempo a disposizione o non mi fermo
        while (timeElapsed < duration && !stopping) {
            // Set notification progress
            builder.setProgress((int) duration, timeElapsed, false);
            // Update the notification
            notificationManager.notify(AdvancedNfcSystemConstants.notificationId, builder.build());
            // Update elapsed time
            timeElapsed = (int) (System.currentTimeMillis() - startMilliseconds);
            // sleep
            try {
                Thread.sleep(duration / AdvancedNfcSystemConstants.TNOTIFICATION_STEPS);
            } catch (InterruptedException e) {
            }
        }
        stopping = false;
        notificationManager.cancel(AdvancedNfcSystemConstants.notificationId);
        stopped = true;
    }

    /* Metodo per terminare il lavoro in modo prematuro, in questo caso rimuove subito il messaggio */
    public void kill() {
        // Returns at once if run has already finished. Otherwise it polls every duration/50 ms
        // until run sets stopped, so the notification is gone by the time kill returns.
        if (!stopped) {
            // Avviso il thread di terminare
            stopping = true;
            // Attesa della terminazione
            while (!stopped) {
                try {
                    Thread.sleep(duration / AdvancedNfcSystemConstants.TNOTIFICATION_STEPS);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}

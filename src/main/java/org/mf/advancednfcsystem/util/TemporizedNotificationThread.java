/*
 * Shows a progress bar on the notification with fixed id 123456 for duration milliseconds, in
 * about 50 steps, and then cancels it. kill ends it early through the shared flags: it sets
 * stopping, then polls until run has set stopped and cancelled the notification.
 */
package org.mf.advancednfcsystem.util;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;

/**
 * Thread per gestire una notifica in informabar con effetti grafici (barra di progresso)
 * e temporali. Il messaggio in questo caso rimane nella informabar fino al termine del
 * periodo di tempo a disposizione.
 */
public class TemporizedNotificationThread extends Thread {

    private long duration;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private volatile boolean stopping = false;
    private volatile boolean stopped = false;

    public TemporizedNotificationThread(long duration, NotificationCompat.Builder builder, NotificationManager notificationManager) {
        super();
        this.duration = duration;
        this.builder = builder;
        this.notificationManager = notificationManager;
    }

    public void run(){
        // Elapsed time is counted, not measured: each pass adds duration/50 and sleeps that long.
        // For 5000 ms the bar moves 100 per 100 ms sleep, about 50 updates. duration is cast to
        // int for setProgress, so it must fit in an int.
        int timeElapsed = 0;

        // Finche non scado il tempo a disposizione o non mi fermo
        while(timeElapsed < this.duration && !stopping) {
            // Set notification progress
            this.builder.setProgress((int)duration, timeElapsed, false);
            // Update the notification
            notificationManager.notify(AdvancedNfcSystemConstants.notificationId, this.builder.build());
            // Increase elapsed time
            timeElapsed += (this.duration/AdvancedNfcSystemConstants.TNOTIFICATION_STEPS);
            // sleep
            try {Thread.sleep(this.duration/AdvancedNfcSystemConstants.TNOTIFICATION_STEPS);} catch (InterruptedException e) {}
        }

        notificationManager.cancel(AdvancedNfcSystemConstants.notificationId);
        stopped = true;
    }

    // Metodo per terminare il lavoro
    public void kill() {
        stopping = true;
        // Attesa della terminazione
        while(!stopped) {
            try {Thread.sleep(this.duration/AdvancedNfcSystemConstants.TNOTIFICATION_STEPS);} catch (InterruptedException e) {}
        }
    }
}

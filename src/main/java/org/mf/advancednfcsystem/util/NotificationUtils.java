/*
 * Posts and removes status-bar notifications. The two progress variants build a notification with
 * only an icon and text, cancel notificationId, and start a thread that animates a progress bar
 * under its own fixed id. The thread cancels that notification when it ends and is returned so the
 * caller can kill it early. showStatusbarNotification chooses an expanded-text builder
 * notification on API 16 and later, and the older Notification constructor below that. The
 * remaining methods cancel by id, or cancel everything and then post a LED-only notification.
 */
package org.mf.advancednfcsystem.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.activity.AdvancedNfcSystem;

/**
 * Categoria di classi di utilità completa di metodi di utilita' generale
 * per la generazione di notifiche.
 */
public class NotificationUtils {

    /**
     * Comportamento: mostra notifica in informabar con una barra di progresso che scorre
     * fino al raggiungimento dell'istante indicato, da cui la notifica non è più necessaria
     *
     * Effetto: Barra di progresso
     *
     * @param context Context
     * @param notificationContent     String -> Il testo della notifica
     * @param milliseconds            long -> L'istante (in millisecondi) a cui termina la notifica
     * @param notificationId          int -> L'id della notifica da cancellare
     * @return TimedNotificationThread -> Il thread avviato
     */
    public static TimedNotificationThread showTimedNotification(Context context, String notificationContent, long milliseconds, int notificationId) {
        // Crea notifica
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.deactivating)
                        .setContentText(notificationContent);

        // milliseconds is an absolute time, since the thread subtracts System.currentTimeMillis()
        // from it. Cancelling notificationId does not clear the thread's own fixed-id notification
        // unless the caller passes that same id.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancella la notifica corrente
        notificationManager.cancel(notificationId);
        // Crea il thread che si occuperà della notifica
        TimedNotificationThread thread = new TimedNotificationThread(milliseconds, mBuilder, notificationManager);
        // Si fa partire il thread
        thread.start();
        // Restituisce il thread al chiamante
        return thread;
    }

    /**
     * Comportamento: mostra notifica in informabar con una barra di progresso che scorre per un
     * certo periodo di tempo e poi si nasconde
     *
     * Effetto: Barra di progresso
     *
     * @param context Context
     * @param notificationContent     String -> Il testo della notifica
     * @param milliseconds            long -> La durata della notifica in millisecondi
     * @param notificationId          int -> L'id della notifica da cancellare
     * @return TemporizedNotificationThread -> Il thread avviato
     */
    public static TemporizedNotificationThread showTemporizedNotification(Context context, String notificationContent, long milliseconds, int notificationId) {
        // Crea notifica
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.deactivating)
                        .setContentText(notificationContent);

        // Here milliseconds is a duration, not an instant; the thread advances the bar in
        // fiftieths of it.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancella la notifica corrente
        notificationManager.cancel(notificationId);
        // Crea il thread che si occuperà della notifica
        TemporizedNotificationThread thread = new TemporizedNotificationThread(milliseconds, mBuilder, notificationManager);
        // Si fa partire il thread
        thread.start();
        // Restituisce il thread al chiamante
        return thread;
    }

    /**
     * Comportamento: mostra notifica in informabar
     *
     * Effetto: Status bar
     *
     * Versione: BASIC
     *
     * @param context Context
     * @param title     String -> Il titolo del messaggio
     * @param text      String -> Il testo della notifica
     * @param notificationId        int -> L'id della notifica
     */
    public static void showStatusbarNotification(Context context, String title, String text, int notificationId) {
        // Effetti
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // SDK level 16 is Jelly Bean, where the code applies BigTextStyle so the full text
            // shows when the notification is expanded.
            showNewStatusbarNotification(context, title, text, notificationId);
        } else {
            // title is not passed on; the old path always uses the app_name string as its title.
            showOldStatusbarNotification(context, text, notificationId);
        }
    }

    /**
     * Comportamento: mostra notifica in informabar.
     *               Più testo il titolo del messaggio
     * Effetto: Status Bar
     * Versione: da JellyBean
     *
     *
     * @param context Context
     * @param title   String -> Il titolo del messaggio
     * @param text    String -> Il testo da mostrare nella status bar
     * @param id      int -> L'id della notifica
     */
    public static void showNewStatusbarNotification(Context context, String title, String text, int id) {
        // Crea notifica
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text);

        // No content intent is set on this builder, unlike the pre-16 path, which opens
        // AdvancedNfcSystem when tapped.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancella la notifica corrente
        notificationManager.cancel(id);

        // Stile con testo esteso (API 16)
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // bigText repeats the same text so the expanded view can show all of what the collapsed
        // line may cut off.
        bigTextStyle.bigText(text);
        mBuilder.setStyle(bigTextStyle); // Set the JellyBean big style

        // Mandare la notifica
        Notification notification = mBuilder.build();

        // Mandare /aggiornare la notifica
        notificationManager.notify(id, notification);
    }

    /**
     * Comportamento: mostra notifica in informabar
     * Effetto: Status Bar
     * Versione: BASIC
     *
     * @param c  Context
     * @param text   String -> Il testo da mostrare nella status bar
     * @param notificationId int -> L'id della notifica
     */
    public static void showOldStatusbarNotification(Context c, String text, int notificationId) {
        NotificationManager notifMgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        CharSequence contentText = text;
        // The older constructor with setLatestEventInfo is reached only below SDK 16. The
        // timestamp is the current time.
        Notification notif = new Notification(icon, contentText, System.currentTimeMillis());

        // Crea intent
        CharSequence contentTitle = c.getText(R.string.app_name);

        Intent notificationIntent = new Intent(c, AdvancedNfcSystem.class);

        // Request code 0 and flags 0 mean a PendingIntent already existing for the same intent and
        // request code is reused rather than created anew.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

        // Notifica apposita
        notif.setLatestEventInfo(c, contentTitle, contentText, contentIntent);
        // Cancelling before notify makes this id's notification, including one from the newer
        // path, be replaced outright.
        notifMgr.cancel(notificationId);
        notifMgr.notify(notificationId, notif);
    }

    /**
     * Metodo statico per la rimozione della notifica nella statusbar
     *
     * @param c  Context
     * @param notificationId int -> L'id della notifica
     */
    public static void removeStatusBarNotification(Context c, int notificationId) {
        NotificationManager notifMgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect.
        notifMgr.cancel(notificationId);
    }

    /**
     * Metodo builder per la gestione della notifica a led
     *
     * @param c  Context
     * @param text   String -> Il testo da mostrare nella status bar
     * @param notificationId int -> L'id della notifica
     */
    public static void showLedNotification(Context c, String text, int notificationId) {
        // cancelAll removes every notification this app has posted, not just notificationId,
        // before the LED notification is posted.
        NotificationManager notifMgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancellare tutte le notifiche pendenti
        notifMgr.cancelAll();

        // Only the icon and the LED are set: blue light on for 300 ms, off for 1000 ms, so one
        // blink every 1.3 seconds.
        Notification notif = new Notification();
        notif.icon = R.drawable.ic_launcher;
        notif.ledARGB = Color.BLUE;
        notif.ledOnMS = 300;  // 300 ms flash blu
        notif.ledOffMS = 1000;  // 1 sec spento
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notifMgr.notify(notificationId, notif);
    }

} // Fine classe 'NotificationUtils'

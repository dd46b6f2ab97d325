/*
 * Runs each time the word-of-the-day alarm fires: it posts a notification for one word and then
 * schedules itself again. When the stored stopped flag is set it returns before doing either,
 * which ends the alarm chain until TodayWord restarts it. Tapping the notification opens TodayWord
 * with the word in its "word" extra.
 */
package lorvivio.learngerman;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class TodayWordAlarmReceiver extends BroadcastReceiver {
    /**
     * This id is used both for the builder and for the channel created on Android 8 and later, so
     * the two must stay equal.
     */
    final String channelId = "10001";
    FavoritesStore settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        settings = FavoritesStore.getInstance(context);

        if (settings.isTodayWordStopped()) return;

        // A word recorded by "ask me" is asked first, the oldest one; else a random word.
        WordRepository repository = WordRepository.getInstance(context.getApplicationContext());
        Word word = repository.findWord(settings.takeOldestAskMeWord());
        // A null result from the lookup, for instance when no ask-me word is waiting, falls back
        // to a random word.
        if (word == null) word = repository.getRandomWord();

        Intent notificationIntent = new Intent(context, TodayWord.class);
        notificationIntent.putExtra("word", word);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // the notification opens this alarm's word rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getResources().getString(R.string.today_word));
        mBuilder.setContentText(context.getResources().getString(R.string.today_word_question) + " " + word.getWord() + "\u061f");
        mBuilder.setAutoCancel(true);
        mBuilder.setChannelId(channelId);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // With a fixed id, each new notification replaces the one still showing.
        notificationManager.notify(999, mBuilder.build());

        Intent myIntent = new Intent(context, TodayWordAlarmReceiver.class);
        // This matches the intent TodayWord cancels and sets, so all three places refer to one
        // alarm.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, settings.getTodayWordIntervalHours());
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);
    }
}

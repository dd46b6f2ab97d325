/*
 * Tests of the word-of-the-day alarm chain. fireAlarm sends the scheduled alarm through the shadow
 * AlarmManager, runs the main looper so the receiver handles it, and reads notification 999. The
 * tests check the question text, the word carried by the tap intent, the re-arming delay, the
 * stopped state and the ask-me queue.
 */
package lorvivio.learngerman;

import static lorvivio.learngerman.AppTestSupport.chooseMenuItem;
import static lorvivio.learngerman.AppTestSupport.context;
import static lorvivio.learngerman.AppTestSupport.row;
import static lorvivio.learngerman.AppTestSupport.startApp;
import static lorvivio.learngerman.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TodayWordAlarmReceiverTest {
    /** Fires the next scheduled alarm, as the system would, and returns the notification it posts. */
    static Notification fireAlarm() {
        ShadowAlarmManager alarms = TodayWordTest.alarms();
        // peek rather than get leaves the alarm in the shadow's list, so fireAlarm can take it and
        // send its operation.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper delivers the broadcast, so the receiver has posted before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under id 999. This returns null when nothing was posted, which
        // stoppedWordOfTheDayPostsNothingAndEndsTheChain relies on.
        return shadowOf(manager).getNotification(999);
    }

    static String question(Notification notification) {
        // This throws NullPointerException if the notification has no EXTRA_TEXT.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmPostsTheWordAndItsTapOpensIt() {
        FavoritesStore.getInstance(context()).setTodayWordIntervalHours(3);
        startApp();
        Notification notification = fireAlarm();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Word word = (Word) tap.getSerializableExtra("word");
        assertEquals(context().getString(R.string.today_word_question) + " " + word.getWord() + "؟",
                question(notification));
        // With the ask-me queue empty, the posted word is a random one that is not in the letters
        // list.
        assertFalse(WordRepository.getInstance(context()).getWords(WordRepository.LETTERS).contains(word));

        TodayWord page = TodayWordTest.open(tap);
        assertTrue(texts(page.findViewById(R.id.wordTextView)).contains(word.getWord()));
        assertTrue(texts(page.findViewById(R.id.meaningTextView)).contains(word.getMeaning()));

        // Firing re-arms the chain after the stored interval. With 3 hours, the new trigger must
        // fall after now plus 2 hours and no later than now plus 3 hours.
        long rearmed = TodayWordTest.alarms().getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(rearmed > System.currentTimeMillis() + 2 * 3600_000L);
        assertTrue(rearmed <= System.currentTimeMillis() + 3 * 3600_000L);
    }

    @Test
    public void stoppedWordOfTheDayPostsNothingAndEndsTheChain() {
        startApp();
        // Stopped is set after the launch, so the launch's alarm exists and fires. The receiver
        // then finds the flag, posts nothing and arms no follow-up alarm.
        FavoritesStore.getInstance(context()).setTodayWordStopped(true);
        assertNull(fireAlarm());
        assertNull(TodayWordTest.alarms().getNextScheduledAlarm());
    }

    @Test
    public void askedWordsComeFirstInOrderThenRandomOnes() {
        MainActivity activity = startApp();
        // Row 4 of الحيوانات is queued first and row 0 of الطعام second. The first two alarms must
        // ask them in that order, Fisch then Brot.
        chooseMenuItem(row(activity, "الحيوانات", 4).findViewById(R.id.moreIB), R.id.askMe);
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.body)).get(0).contains("يسألك عن معنى الكلمة"));
        chooseMenuItem(row(activity, "الطعام", 0).findViewById(R.id.moreIB), R.id.askMe);

        assertTrue(question(fireAlarm()).endsWith(" Fisch؟"));
        assertTrue(question(fireAlarm()).endsWith(" Brot؟"));
        // Once the queue is empty, the alarm still posts a random word, and the queue stays empty.
        assertNotNull(fireAlarm());
        assertNull(FavoritesStore.getInstance(context()).takeOldestAskMeWord());
    }
}

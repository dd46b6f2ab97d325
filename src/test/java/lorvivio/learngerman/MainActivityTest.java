/*
 * Robolectric tests of the launch screen. Each test calls startApp and then reads the started
 * activity's views and FavoritesStore, or the shadow AlarmManager that TodayWordTest.alarms
 * exposes. Alarm settings are written to FavoritesStore before startApp, because the launch reads
 * them when it decides whether to arm the first word-of-the-day alarm.
 */
package lorvivio.learngerman;

import static lorvivio.learngerman.AppTestSupport.context;
import static lorvivio.learngerman.AppTestSupport.startApp;
import static lorvivio.learngerman.AppTestSupport.tapAndGetStarted;
import static lorvivio.learngerman.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.List;

/**
 * NATIVE graphics mode is what lets screen.draw put real pixels into the bitmap; in the legacy
 * mode, Robolectric's canvas does not render pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** The README's start command: the launcher's screen, its texts and a picture of it. */
    @Test
    public void startShowsCategoriesAndWords() throws Exception {
        MainActivity activity = startApp();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = texts(screen);
        System.out.println("MainActivity shows: " + texts);
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException if either side is zero, so the activity must be fully set up
        // first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main_activity.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity drawn to target/main_activity.png");

        Spinner categories = activity.findViewById(R.id.categoriesSpinner);
        // The spinner holds the three categories that the other tests open: الحيوانات, الطعام and
        // الأحرف.
        assertEquals(3, categories.getCount());
        // The texts were gathered once from the whole screen at launch. So the selected category,
        // its first word and that word's meaning are all visible without any tap.
        assertTrue(texts.contains("الحيوانات"));
        assertTrue(texts.contains("Hund"));
        assertTrue(texts.contains("كلب"));
    }

    @Test
    public void todayWordButtonOpensTheSettingsPage() {
        MainActivity activity = startApp();
        Intent intent = tapAndGetStarted(activity, activity.findViewById(R.id.todayWordButton));
        // Null extras is a different case from extras that lack a "word" key. Null extras gives
        // the intro text with the word controls hidden. Extras without a word gives the error
        // message instead, as TodayWordTest.extrasWithoutAWordShowTheError shows.
        assertNull(intent.getExtras());
        TodayWord page = Robolectric.buildActivity(TodayWord.class, intent).setup().get();
        assertTrue(texts(page.findViewById(R.id.wordTextView)).contains(page.getString(R.string.today_word_intro)));
        assertEquals(View.GONE, page.findViewById(R.id.moreIB).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.likeUnlikeWordIB).getVisibility());
    }

    @Test
    public void armsTheFirstAlarmOnceAfterTheStoredHours() {
        FavoritesStore.getInstance(context()).setTodayWordIntervalHours(6);
        // The time is captured before the launch, so the trigger is checked against a window: from
        // before plus 6 hours to now plus 6 hours. That is 21,600,000 ms each way, and the L
        // suffix keeps the product in long.
        long before = System.currentTimeMillis();
        startApp();
        ShadowAlarmManager alarms = TodayWordTest.alarms();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 6 * 3600_000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 6 * 3600_000L);
        assertTrue(FavoritesStore.getInstance(context()).isTodayWordAlarmPending());

        // The second launch sees the pending flag set by the first launch and must arm nothing.
        // getNextScheduledAlarm already removed the first alarm from the shadow's list, so a null
        // here means no new alarm was set.
        startApp();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void armsNoAlarmWhileTheWordOfTheDayIsStopped() {
        FavoritesStore.getInstance(context()).setTodayWordStopped(true);
        startApp();
        ShadowAlarmManager alarms = TodayWordTest.alarms();
        assertNull(alarms.getNextScheduledAlarm());
    }
}

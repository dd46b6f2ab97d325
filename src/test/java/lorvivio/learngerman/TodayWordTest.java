/*
 * Tests of the TodayWord page. It opens from an intent that may carry a serializable Word under
 * "word". The helpers open, openWord and alarms are package-visible so MainActivityTest and
 * TodayWordAlarmReceiverTest reuse them. The tests cover the word display, the sound and the
 * favourite toggle. They also cover the more menu's share and report intents, the mapping between
 * interval hours and spinner positions, and the stop/start button with its effect on the alarm.
 */
package lorvivio.learngerman;

import static lorvivio.learngerman.AppTestSupport.chooseMenuItem;
import static lorvivio.learngerman.AppTestSupport.context;
import static lorvivio.learngerman.AppTestSupport.tapAndGetStarted;
import static lorvivio.learngerman.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodayWordTest {
    /**
     * setup drives the activity through create, start and resume, so its views and listeners are
     * ready when it returns.
     */
    static TodayWord open(Intent intent) {
        return Robolectric.buildActivity(TodayWord.class, intent).setup().get();
    }

    static TodayWord openWord(String text) {
        Word word = WordRepository.getInstance(context()).findWord(text);
        return open(new Intent(context(), TodayWord.class).putExtra("word", word));
    }

    /**
     * This is the shadow of the application's AlarmManager. Alarms the app sets during a test can
     * be read here.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void showsTheWordAndPlaysItsSound() {
        TodayWord page = openWord("Hund");
        // The first three texts under the root view are, in order, the word, its meaning and its
        // pronunciation.
        assertEquals("[Hund, كلب, هُونت]", texts(page.findViewById(R.id.wordTextView).getRootView())
                .subList(0, 3).toString());
        page.findViewById(R.id.playSoundImageView).performClick();
        // soundPlayer.soundPool is read directly. wasResourcePlayed confirms the click played the
        // raw resource for Hund.
        assertTrue(shadowOf(page.soundPlayer.soundPool).wasResourcePlayed(R.raw.hund));
        // The AdView stub shows nothing, so only the ad view's visibility is checked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.adViewInTodayWords).getVisibility());
    }

    @Test
    public void hidesAnEmptyPronunciationAndAMissingSound() {
        // Apfel has an empty pronunciation and no sound. In WordsAdapterTest its row shows only
        // two texts.
        TodayWord page = openWord("Apfel");
        assertEquals(View.GONE, page.findViewById(R.id.pronounceTextView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.playSoundImageView).getVisibility());
    }

    @Test
    public void extrasWithoutAWordShowTheError() {
        // The extras exist but hold no "word" key. This gives the error message and hides the
        // heart, unlike an intent with no extras at all.
        TodayWord page = open(new Intent(context(), TodayWord.class).putExtra("other", 1));
        assertTrue(texts(page.findViewById(R.id.wordTextView)).contains(page.getString(R.string.error_message)));
        assertEquals(View.GONE, page.findViewById(R.id.likeUnlikeWordIB).getVisibility());
    }

    @Test
    public void heartTogglesTheFavourite() {
        TodayWord page = openWord("Katze");
        View heart = page.findViewById(R.id.likeUnlikeWordIB);
        heart.performClick();
        assertTrue(page.settings.isFavorite("Katze"));
        // The toast text is checked only after the first click, which adds the favourite. The
        // second click must remove it again.
        assertEquals("تم اضافة الكلمة الى المفضلة", ShadowToast.getTextOfLatestToast());
        heart.performClick();
        assertFalse(page.settings.isFavorite("Katze"));
    }

    @Test
    public void moreMenuSharesAndReports() {
        TodayWord page = openWord("Katze");
        View more = page.findViewById(R.id.moreIB);
        PopupMenu popup = chooseMenuItem(more, R.id.shareWord);
        // chooseMenuItem returns the PopupMenu, which shows that the page hides the askMe item.
        assertFalse(popup.getMenu().findItem(R.id.askMe).isVisible());
        // Share is started through a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("معنى كلمة Katze هو قطة"));

        chooseMenuItem(more, R.id.reportWord);
        Intent report = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The message/rfc822 type makes the report intent an email.
        assertEquals("message/rfc822", report.getType());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent. The test expects the page to answer with the chooserProblem toast.
        shadowOf(page.getApplication()).checkActivities(true);
        chooseMenuItem(more, R.id.reportWord);
        assertEquals(page.getString(R.string.chooserProblem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerMapsHoursToPositionsBothWays() {
        // Spinner positions 0 to 4 stand for 24, 12, 6, 3 and 1 hours.
        int[] hours = {24, 12, 6, 3, 1};
        FavoritesStore settings = FavoritesStore.getInstance(context());
        for (int position = 0; position < hours.length; position++) {
            settings.setTodayWordIntervalHours(hours[position]);
            // A fresh page is opened on each pass, so the spinner's initial position is read from
            // the stored hours.
            Spinner spinner = open(new Intent(context(), TodayWord.class)).findViewById(R.id.todayWordCountSpinner);
            assertEquals(position, spinner.getSelectedItemPosition());
            // The next position wraps around. For example, position 4 (1 hour) goes to 0 (24
            // hours), so the loop ends with 24 hours stored.
            int other = (position + 1) % hours.length;
            spinner.setSelection(other);
            // The listener is called directly so the new choice is applied within the test.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, other, other);
            assertEquals(hours[other], settings.getTodayWordIntervalHours());
        }
        // An alarm set with an equal PendingIntent replaces the earlier one. So the alarm at index
        // 0 is expected to come from the last change, to 24 hours, and fall between now plus 23
        // hours and now plus 24 hours.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 24 * 3600_000L);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600_000L);
    }

    @Test
    public void spinnerKeepsTheHoursWhileStopped() {
        FavoritesStore settings = FavoritesStore.getInstance(context());
        settings.setTodayWordStopped(true);
        Spinner spinner = open(new Intent(context(), TodayWord.class)).findViewById(R.id.todayWordCountSpinner);
        // Choosing position 4 (1 hour) while stopped must leave the 24 hours that a fresh store
        // reports, and must arm nothing.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 4, 4);
        assertEquals(24, settings.getTodayWordIntervalHours());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void stopAndStartTheWordOfTheDay() {
        TodayWord page = open(new Intent(context(), TodayWord.class));
        View stop = page.findViewById(R.id.stopTodayWord);
        // The first click stops the chain: it sets the flag, relabels the button to start, and
        // leaves no alarm.
        stop.performClick();
        assertTrue(page.settings.isTodayWordStopped());
        assertTrue(texts(stop).contains(page.getString(R.string.start_today_word)));
        assertNull(alarms().getNextScheduledAlarm());

        // The second click restarts the chain. It marks the alarm pending and arms it with a
        // trigger no later than now, so it fires at once.
        stop.performClick();
        assertFalse(page.settings.isTodayWordStopped());
        assertTrue(page.settings.isTodayWordAlarmPending());
        assertTrue(alarms().getNextScheduledAlarm().getTriggerAtMs() <= System.currentTimeMillis());
    }

    @Test
    public void moreWordsOpensTheWordLists() {
        TodayWord page = openWord("Hund");
        Intent intent = tapAndGetStarted(page, page.findViewById(R.id.moreWords));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}

/*
 * Tests of the word rows built by WordsAdapter and of the cards built by WordCardUtils. Each row
 * shows the word, meaning and pronunciation, with sound, heart and more-menu controls. The tests
 * check that a games panel appears on a list's last row only, with buttons that depend on the
 * words' sounds. They also check the letters category's own rules, the help buttons' video
 * fallback, and the ask-me info dialog across two activities.
 */
package lorvivio.learngerman;

import static lorvivio.learngerman.AppTestSupport.chooseMenuItem;
import static lorvivio.learngerman.AppTestSupport.row;
import static lorvivio.learngerman.AppTestSupport.startApp;
import static lorvivio.learngerman.AppTestSupport.tapAndGetStarted;
import static lorvivio.learngerman.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WordsAdapterTest {
    @Test
    public void rowShowsTheWordAndItsControlsWork() {
        MainActivity activity = startApp();
        // Row 1 of الحيوانات is Katze. Its texts come in the order word, meaning, pronunciation.
        View row = row(activity, "الحيوانات", 1);
        assertEquals("[Katze, قطة, كاتسه]", texts(row).toString());
        row.findViewById(R.id.playSoundImageView).performClick();
        assertTrue(shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(R.raw.katze));
        row.findViewById(R.id.likeUnlikeWordIB).performClick();
        assertTrue(FavoritesStore.getInstance(activity).isFavorite("Katze"));

        chooseMenuItem(row.findViewById(R.id.moreIB), R.id.shareWord);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("معنى كلمة Katze هو قطة"));
        chooseMenuItem(row.findViewById(R.id.moreIB), R.id.reportWord);
        Intent report = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The report mail's body includes the pronunciation line.
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("طريقة اللفظ هي: كاتسه"));
    }

    @Test
    public void rowWithoutPronunciationOrSound() {
        View row = row(startApp(), "الطعام", 3);
        // Apfel has no pronunciation, so its row shows only two texts.
        assertEquals("[Apfel, تفاحة]", texts(row).toString());
    }

    @Test
    public void gamesPanelOnlyOnTheLastRow() {
        MainActivity activity = startApp();
        assertNull(row(activity, "الحيوانات", 0).findViewById(R.id.word_meaning_game));
        ListView list = activity.findViewById(R.id.wordsListView);
        // The animal list is cut to three words. Even its last row (index 2) gets no games panel,
        // while the four-word list below does. So the panel needs more than three words.
        ArrayList<Word> three = WordRepository.getInstance(activity).getWords("الحيوانات");
        three.subList(3, three.size()).clear();
        WordsAdapter adapter = new WordsAdapter(activity, three, activity.soundPlayer, "الحيوانات", true);
        assertNull(adapter.getView(2, null, list).findViewById(R.id.word_meaning_game));
    }

    @Test
    public void gamesPanelOffersTheSoundGamesBySoundedWords() {
        MainActivity activity = startApp();
        // These tests treat row -1 as a category's last row, the one holding the games panel.
        View six = row(activity, "الحيوانات", -1);
        assertEquals(View.VISIBLE, six.findViewById(R.id.match_game_button).getVisibility());
        // For الحيوانات, the match game is shown and game 6 is hidden.
        assertEquals(View.GONE, six.findViewById(R.id.game6CardView).getVisibility());

        View three = row(activity, "الطعام", -1);
        // For الطعام, both voice games and the banner game are shown, but the match game is
        // hidden.
        assertEquals(View.VISIBLE, three.findViewById(R.id.voice_game).getVisibility());
        assertEquals(View.VISIBLE, three.findViewById(R.id.voice_write_game).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.match_game_button).getVisibility());
        assertEquals(View.VISIBLE, three.findViewById(R.id.banner_game).getVisibility());

        ArrayList<Word> unsounded = new ArrayList<>();
        // Four words, each with empty pronunciation and sound fields. With no sounded word, the
        // voice game must be hidden while the challenge game stays visible.
        for (int i = 0; i < 4; i++) unsounded.add(new Word("W" + i, "M" + i, "", ""));
        ListView list = activity.findViewById(R.id.wordsListView);
        View none = new WordsAdapter(activity, unsounded, activity.soundPlayer, "x", true).getView(3, null, list);
        assertEquals(View.GONE, none.findViewById(R.id.voice_game).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.challenge_game).getVisibility());
    }

    @Test
    public void lettersHaveNoHeartAndTheWriteLetterGame() {
        MainActivity activity = startApp();
        // Letter rows hide the heart. The letters panel has no word-meaning game, and its
        // write-letter game starts with the letter "A".
        assertEquals(View.GONE, row(activity, "الأحرف", 0).findViewById(R.id.likeUnlikeWordIB).getVisibility());
        View last = row(activity, "الأحرف", -1);
        assertNull(last.findViewById(R.id.word_meaning_game));
        Intent game = tapAndGetStarted(activity, last.findViewById(R.id.write_letter_game));
        assertEquals("A", game.getStringExtra("letter"));
    }

    @Test
    public void helpButtonToastsWhenNoAppPlaysTheVideo() {
        MainActivity activity = startApp();
        View panel = row(activity, "الحيوانات", -1);
        Intent video = tapAndGetStarted(activity, panel.findViewById(R.id.banner_game_help));
        // The help button opens a vnd.youtube URI. Once no activity can resolve it, the next help
        // button must toast a message mentioning اليوتيوب instead.
        assertEquals("vnd.youtube:fnkOnS-uyf0", video.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        panel.findViewById(R.id.match_game_help).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("اليوتيوب"));
    }

    @Test
    public void wordCardHidesTheHeartWhenSimpleAndAsksMe() {
        // The activity is built with its own controller, so it can be destroyed later while its
        // dialog is still open.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        Word word = WordRepository.getInstance(activity).findWord("Maus");
        FavoritesStore favorites = FavoritesStore.getInstance(activity);
        // Passing true as the last argument hides the heart, and passing false shows it.
        View card = WordCardUtils.createWordCard(activity, favorites, activity.soundPlayer, word, true);
        assertEquals(View.GONE, card.findViewById(R.id.likeUnlikeWordIB).getVisibility());
        card = WordCardUtils.createWordCard(activity, favorites, activity.soundPlayer, word, false);
        assertEquals(View.VISIBLE, card.findViewById(R.id.likeUnlikeWordIB).getVisibility());

        chooseMenuItem(card.findViewById(R.id.moreIB), R.id.askMe);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.info)).get(0).contains("يسألك"));
        // askMe queued Maus exactly once: the second take finds the queue empty.
        assertEquals("Maus", favorites.takeOldestAskMeWord());
        assertNull(favorites.takeOldestAskMeWord());

        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel must clear the static infoDialog field.
        assertNull(WordCardUtils.infoDialog);
        chooseMenuItem(card.findViewById(R.id.moreIB), R.id.askMe);
        // The first activity is destroyed with a dialog still showing. A card on the new activity
        // must then show a dialog whose base context is the new activity, not the destroyed one.
        first.pause().stop().destroy();
        MainActivity next = startApp();
        card = WordCardUtils.createWordCard(next, favorites, next.soundPlayer, word, false);
        chooseMenuItem(card.findViewById(R.id.moreIB), R.id.askMe);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}

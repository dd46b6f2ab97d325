/*
 * End-to-end tests of each game. A game is opened the way a user opens it, from a button on the
 * last row of a category's list, and then played through its real controls. Answer strategies pick
 * the right or wrong control for the current round, and playThrough drives a full game while
 * checking the dialog texts and the final score.
 */
package lorvivio.learngerman;

import static lorvivio.learngerman.AppTestSupport.row;
import static lorvivio.learngerman.AppTestSupport.startApp;
import static lorvivio.learngerman.AppTestSupport.tapAndGetStarted;
import static lorvivio.learngerman.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /** Picks the control that gives a right, or a wrong, answer to the current round. */
    interface Answer {
        View pick(GameActivity game, boolean right);
    }

    static <T extends GameActivity> T startFromPanel(Class<T> game, String category, int buttonId) {
        MainActivity activity = startApp();
        // Row -1 is the category's last word. The tapped panel button must start exactly this game
        // class.
        Intent intent = tapAndGetStarted(activity, row(activity, category, -1).findViewById(buttonId));
        assertEquals(game.getName(), intent.getComponent().getClassName());
        // The game is built from the very intent the app sent, so its words extra is the one the
        // app provides.
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    static Word current(GameActivity game) {
        // Reads round before it advances, so this is the word the current round asks about.
        return game.words.get(game.round);
    }

    static View choice(GameActivity game, String text, boolean same) {
        for (int i = 0; i < game.choices.getChildCount(); i++) {
            TextView button = (TextView) game.choices.getChildAt(i);
            // With same true, returns the visible button with that text; otherwise, the first
            // visible button with any other text. Buttons hidden by MatchGame are skipped.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text) == same) return button;
        }
        throw new AssertionError("no choice for " + text);
    }

    static String body(GameActivity game) {
        return ((TextView) game.answerDialog.findViewById(R.id.body)).getText().toString();
    }

    static void next(GameActivity game) {
        game.answerDialog.findViewById(R.id.nextLL).performClick();
    }

    static boolean played(GameActivity game, Word word) {
        // Checks the shadow SoundPool's record of played resources.
        return shadowOf(game.soundPlayer.soundPool).wasResourcePlayed(game.soundId(word));
    }

    /** A right answer, a wrong one, then right ones to the end: the dialogs and the score. */
    static void playThrough(GameActivity game, Answer answer) {
        // Exactly one answer is wrong, so with 6 words the final score string gets 5 and 6.
        int rounds = game.words.size();
        Word word = current(game);
        answer.pick(game, true).performClick();
        assertEquals(game.getString(R.string.right_answer), body(game));
        // The card's first visible text is the word itself.
        assertEquals(word.getWord(), texts(game.answerDialog.findViewById(R.id.wordCardHolder)).get(0));
        next(game);
        answer.pick(game, false).performClick();
        assertEquals(game.getString(R.string.wrong_answer), body(game));
        next(game);
        while (game.round < rounds) {
            answer.pick(game, true).performClick();
            // There is no next after the last answer, so the closing dialog is still up for the
            // score check.
            if (game.round < rounds) next(game);
        }
        assertTrue(body(game).endsWith(game.getString(R.string.score, rounds - 1, rounds)));
        next(game);
        // Next on the final dialog finishes the game.
        assertTrue(game.isFinishing());
    }

    /**
     * A right pick is the button showing the current word's meaning; a wrong pick is any other
     * button.
     */
    static final Answer MEANING = (game, right) -> choice(game, current(game).getMeaning(), right);

    static final Answer WRITE = (game, right) -> {
        ((EditText) game.findViewById(R.id.gameAnswer)).setText(right ? " " + current(game).getWord().toLowerCase() : "x");
        return game.findViewById(R.id.checkButton);
    };

    @Test
    public void wordMeaningGame() {
        WordMeaningGame game = startFromPanel(WordMeaningGame.class, "الحيوانات", R.id.word_meaning_game);
        assertEquals(current(game).getWord(), game.question.getText().toString());
        // Three choices: the word and two others.
        assertEquals(3, game.choices.getChildCount());
        playThrough(game, MEANING);
    }

    @Test
    public void challengeEndsAtTheFirstWrongAnswer() {
        ChallengeActivity game = startFromPanel(ChallengeActivity.class, "الطعام", R.id.challenge_game);
        MEANING.pick(game, true).performClick();
        next(game);
        MEANING.pick(game, false).performClick();
        // One right answer out of two ends the challenge.
        assertTrue(body(game).endsWith(game.getString(R.string.score, 1, 2)));
        next(game);
        assertTrue(game.isFinishing());
    }

    @Test
    public void bannerGame() {
        BannerGame game = startFromPanel(BannerGame.class, "الحيوانات", R.id.banner_game);
        playThrough(game, (g, right) -> {
            Word word = current(g);
            boolean own = g.question.getText().toString().equals(word.getWord() + "\n" + word.getMeaning());
            // The question shows whether the meaning is the word's own. Button 0 is "right" and
            // button 1 is "wrong", in the order showRound adds them.
            return g.choices.getChildAt(own == right ? 0 : 1);
        });
    }

    @Test
    public void voiceGamePlaysOnlySoundedWords() {
        VoiceGame game = startFromPanel(VoiceGame.class, "الحيوانات", R.id.voice_game);
        // The test data give this category six sounded words.
        assertEquals(6, game.words.size());
        assertTrue(played(game, current(game)));
        // Clears the record, so the next check proves the replay button itself played the sound.
        shadowOf(game.soundPlayer.soundPool).clearPlayed();
        game.findViewById(R.id.replayButton).performClick();
        assertTrue(played(game, current(game)));
        assertEquals(3, game.choices.getChildCount());
        playThrough(game, (g, right) -> choice(g, current(g).getWord(), right));
    }

    @Test
    public void voiceWriteGameIgnoresCaseAndSpendsNoRoundOnEmptyInput() {
        VoiceWriteGame game = startFromPanel(VoiceWriteGame.class, "الطعام", R.id.voice_write_game);
        assertEquals(3, game.words.size());
        assertTrue(played(game, current(game)));
        // Check with an empty field shows a toast and leaves round at 0.
        game.findViewById(R.id.checkButton).performClick();
        assertEquals(game.getString(R.string.empty_answer), ShadowToast.getTextOfLatestToast());
        assertEquals(0, game.round);
        playThrough(game, WRITE);
    }

    @Test
    public void writeLetterGameStartsAtTheLetterWithASimpleCard() {
        WriteLetterGame game = startFromPanel(WriteLetterGame.class, "الأحرف", R.id.write_letter_game);
        // Play starts at the letter the panel's extra names, here A, and the question shows its
        // pronunciation.
        assertEquals("A", current(game).getWord());
        assertEquals("آ", game.question.getText().toString());
        assertTrue(played(game, current(game)));
        WRITE.pick(game, true).performClick();
        // simpleCard hides the heart button on the answer card.
        assertEquals(View.GONE, game.answerDialog.findViewById(R.id.likeUnlikeWordIB).getVisibility());
        next(game);
        // The following letters come in file order.
        assertEquals("B", current(game).getWord());
        assertTrue(played(game, current(game)));
    }

    @Test
    public void matchGame() {
        MatchGame game = startFromPanel(MatchGame.class, "الحيوانات", R.id.match_game_button);
        // All six word buttons appear at once.
        assertEquals(6, game.choices.getChildCount());
        for (int i = 0; i < 6; i++) {
            Word word = current(game);
            assertTrue(played(game, word));
            if (i == 0) {
                // The first word gets one wrong tap, which loses its point.
                choice(game, word.getWord(), false).performClick();
                assertEquals(game.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
            }
            View button = choice(game, word.getWord(), true);
            button.performClick();
            // A matched button is hidden, not removed.
            assertEquals(View.GONE, button.getVisibility());
        }
        // Five of six were matched at the first tap; the final dialog shows only the score.
        assertEquals(game.getString(R.string.score, 5, 6), body(game));
        next(game);
        assertTrue(game.isFinishing());
        // Next dismissed the dialog as well as finishing the game.
        assertFalse(game.answerDialog.isShowing());
    }
}

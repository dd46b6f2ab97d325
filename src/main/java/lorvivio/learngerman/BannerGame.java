/*
 * Plays a right-or-wrong round. The question shows the word with either its own meaning or another
 * random word's meaning, and each of the two buttons reports whether the user judged the pairing
 * correctly.
 */
package lorvivio.learngerman;

import android.view.View;

import java.util.Random;

/** A banner with a word and a meaning, its own or another's; the user says right or wrong. */
public class BannerGame extends GameActivity {
    private final Random random = new Random();

    @Override
    void showRound(final Word word) {
        // About half the time, the meaning shown belongs to one other word from the list.
        Word shown = random.nextBoolean() ? word : others(word, 1).get(0);
        // The comparison is by meaning, not by word, so another word with the same meaning counts
        // as the word's own.
        final boolean own = shown.getMeaning().equals(word.getMeaning());
        question.setText(word.getWord() + "\n" + shown.getMeaning());
        addChoice(getString(R.string.right), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(own, word);
            }
        });
        addChoice(getString(R.string.wrong), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(!own, word);
            }
        });
    }
}

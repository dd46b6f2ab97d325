/*
 * Plays six sounded words as one board. All six word buttons stay on screen, the sound of
 * words.get(round) plays, and a right tap hides that button and moves on to the next sound. Taps
 * go through match rather than answer, so no dialog appears until the final score.
 */
package lorvivio.learngerman;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Six sounded words as buttons; one unmatched sound plays at a time and the user taps its word.
 * The score counts the words matched at the first tap.
 */
public class MatchGame extends GameActivity {
    private boolean missed;

    @Override
    ArrayList<Word> gameWords(ArrayList<Word> given) {
        // Needs at least six words with sounds; subList throws otherwise.
        return new ArrayList<>(soundedWords(given).subList(0, 6));
    }

    @Override
    void showRound(Word word) {
        // The buttons are built once, in the first round; later rounds only play the next sound.
        if (choices.getChildCount() == 0) {
            ArrayList<Word> buttons = new ArrayList<>(words);
            Collections.shuffle(buttons);
            for (final Word option : buttons) {
                addChoice(option.getWord(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        match(view, option);
                    }
                });
            }
        }
        playWithReplay(word);
    }

    private void match(View button, Word option) {
        // Compared by identity, because both come from the same words list.
        if (option != words.get(round)) {
            missed = true;
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        button.setVisibility(View.GONE);
        if (!missed) score++;
        // A wrong tap sets missed, which costs the point for this word only. The flag is reset
        // before the next sound.
        missed = false;
        round++;
        if (round < words.size()) showRound(words.get(round));
        else showAnswerDialog(getString(R.string.score, score, round), option, true);
    }
}

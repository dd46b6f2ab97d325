package lorvivio.learngerman;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/** A word and three meanings, its own and two others of the list, to choose from. */
public class WordMeaningGame extends GameActivity {
    @Override
    void showRound(final Word word) {
        question.setText(word.getWord());
        ArrayList<Word> options = others(word, 2);
        options.add(word);
        Collections.shuffle(options);
        for (final Word option : options) {
            addChoice(option.getMeaning(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer(option.getMeaning().equals(word.getMeaning()), word);
                }
            });
        }
    }
}

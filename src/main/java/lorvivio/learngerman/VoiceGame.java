package lorvivio.learngerman;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/** Plays a word's sound; the user picks that word out of three. */
public class VoiceGame extends GameActivity {
    @Override
    ArrayList<Word> gameWords(ArrayList<Word> given) {
        return soundedWords(given);
    }

    @Override
    void showRound(final Word word) {
        playWithReplay(word);
        ArrayList<Word> options = others(word, 2);
        options.add(word);
        Collections.shuffle(options);
        for (final Word option : options) {
            addChoice(option.getWord(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer(option == word, word);
                }
            });
        }
    }
}

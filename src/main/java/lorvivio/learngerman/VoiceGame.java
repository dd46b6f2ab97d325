/*
 * A voice round: plays the word's sound with a replay button and offers three word choices. Only
 * words whose sound resolves are played.
 */
package lorvivio.learngerman;

import java.util.ArrayList;

/** Plays a word's sound; the user picks that word out of three. */
public class VoiceGame extends GameActivity {
    @Override
    ArrayList<Word> gameWords(ArrayList<Word> given) {
        return soundedWords(given);
    }

    @Override
    void showRound(Word word) {
        playWithReplay(word);
        addThreeChoices(word, false);
    }
}

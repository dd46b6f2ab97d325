/*
 * Shows the word as the question and lets the user pick its meaning from three.
 */
package lorvivio.learngerman;

/** A word and three meanings, its own and two others of the list, to choose from. */
public class WordMeaningGame extends GameActivity {
    @Override
    void showRound(Word word) {
        question.setText(word.getWord());
        addThreeChoices(word, true);
    }
}

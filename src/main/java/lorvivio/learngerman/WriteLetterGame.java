/*
 * A write game for the alphabet. It ignores the given words and plays the letters category in file
 * order, starting at the letter named by the extra.
 */
package lorvivio.learngerman;

import java.util.ArrayList;

/**
 * The letters category from the "letter" extra on: shows a letter's pronunciation and plays it;
 * the user writes the letter.
 */
public class WriteLetterGame extends VoiceWriteGame {
    public WriteLetterGame() {
        simpleCard = true;
    }

    @Override
    ArrayList<Word> gameWords(ArrayList<Word> given) {
        ArrayList<Word> letters = WordRepository.getInstance(this).getWords(WordRepository.LETTERS);
        String letter = getIntent().getStringExtra("letter");
        int from = 0;
        for (int i = 0; i < letters.size(); i++) {
            // The last letter equal to the extra wins. With no match or no extra, play starts at
            // the first letter.
            if (letters.get(i).getWord().equals(letter)) from = i;
        }
        return new ArrayList<>(letters.subList(from, letters.size()));
    }

    @Override
    void showRound(Word word) {
        // The parent sets up the sound and the answer field; then the question is replaced by the
        // pronunciation.
        super.showRound(word);
        question.setText(word.getPronunciation());
    }
}

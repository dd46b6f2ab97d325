/*
 * A voice round with a typed answer. The sound plays, the answer field and check button appear,
 * and check compares the typed text with the word.
 */
package lorvivio.learngerman;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** The voice game's sounded words, but the user writes the word instead of choosing it. */
public class VoiceWriteGame extends VoiceGame {
    @Override
    void showRound(final Word word) {
        playWithReplay(word);
        final EditText input = (EditText) findViewById(R.id.gameAnswer);
        // Clears the last round's text, because the same field serves every round.
        input.setText("");
        input.setVisibility(View.VISIBLE);
        View check = findViewById(R.id.checkButton);
        check.setVisibility(View.VISIBLE);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                // An empty answer spends no round.
                if (text.isEmpty()) {
                    Toast.makeText(view.getContext(), R.string.empty_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both sides are trimmed and compared ignoring case, so " hund" matches "Hund".
                answer(text.equalsIgnoreCase(word.getWord().trim()), word);
            }
        });
    }
}

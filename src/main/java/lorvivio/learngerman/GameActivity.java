/*
 * Base activity of the quiz games. onCreate reads the serialized word list from the intent, lets
 * the subclass filter or reorder it through gameWords, and shows the first round through the
 * subclass's showRound. Choice listeners call answer, which updates score and round and opens one
 * reused dialog. The dialog's next button either clears the choices and shows the round at the new
 * index, or finishes the activity when the game is over. Subclasses set endOnWrong and simpleCard
 * in their constructors, which run before onCreate.
 */
package lorvivio.learngerman;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * What the games share: the words of the "words" extra, played one round each on game_layout, and
 * the answer dialog after each answer (right or wrong, the word's card, next and cancel). After the
 * last round the dialog gives the score and next closes the game.
 */
public abstract class GameActivity extends AppCompatActivity {
    /**
     * Holds the play order from gameWords. round indexes the word being asked, so it also equals
     * the number of rounds answered.
     */
    ArrayList<Word> words;
    int round;
    /**
     * Counts right answers; answer shows it against round when the game ends.
     */
    int score;
    FavoritesStore favorites;
    SoundPlayer soundPlayer;
    /** Ends the game at the first wrong answer. */
    boolean endOnWrong;
    /** Shows the answer dialog's card without the heart. */
    boolean simpleCard;
    TextView question;
    LinearLayout choices;
    /**
     * Built on the first answer and reused for every later one; it is null until then.
     */
    Dialog answerDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        favorites = FavoritesStore.getInstance(this);
        soundPlayer = new SoundPlayer(getApplicationContext());
        question = (TextView) findViewById(R.id.gameQuestion);
        choices = (LinearLayout) findViewById(R.id.gameChoices);
        // gameWords runs after soundPlayer exists, because the sound-filtering overrides load
        // sounds through it.
        words = gameWords((ArrayList<Word>) getIntent().getSerializableExtra("words"));
        // An empty list makes get(0) throw, so a game needs at least one playable word.
        showRound(words.get(0));
    }

    /** The words the game plays, in play order. */
    ArrayList<Word> gameWords(ArrayList<Word> given) {
        // Copies the list before shuffling, so the list from the extra keeps its order.
        ArrayList<Word> shuffled = new ArrayList<>(given);
        Collections.shuffle(shuffled);
        return shuffled;
    }

    /** Shows the round of the given word. */
    abstract void showRound(Word word);

    /** The raw resource of the word's sound, or 0 when it has none. */
    int soundId(Word word) {
        String name = word.getSoundName();
        if (name == null || name.isEmpty()) return 0;
        // getIdentifier also returns 0 when no raw resource has that name, so 0 means "no sound"
        // in both cases.
        return getResources().getIdentifier(name, "raw", getPackageName());
    }

    /** The words of the list whose sound resolves, shuffled. */
    ArrayList<Word> soundedWords(ArrayList<Word> given) {
        ArrayList<Word> sounded = new ArrayList<>();
        for (Word word : given) {
            int id = soundId(word);
            if (id == 0) continue;
            // Loads each kept sound up front, before any round asks to play it.
            soundPlayer.load(id);
            sounded.add(word);
        }
        Collections.shuffle(sounded);
        return sounded;
    }

    /** Plays the word's sound, which soundedWords made sure exists. */
    void playSound(Word word) {
        // Plays at normal speed. SoundPlayer.play also loads the resource if it was not loaded
        // yet.
        soundPlayer.play(soundId(word), 1.0f);
    }

    /** Plays the word's sound now and again on each tap of the replay button. */
    void playWithReplay(final Word word) {
        playSound(word);
        // The button is shown and its listener replaced every round, so a tap replays only the
        // current word.
        View replay = findViewById(R.id.replayButton);
        replay.setVisibility(View.VISIBLE);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(word);
            }
        });
    }

    /** Adds a choice button to the round's choices. */
    void addChoice(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        choices.addView(button);
    }

    /** Up to count words of the list other than the given one, in random order. */
    ArrayList<Word> others(Word word, int count) {
        ArrayList<Word> others = new ArrayList<>(words);
        // Removes by equals. Word does not override equals, so this removes the same instance
        // taken from words.
        others.remove(word);
        Collections.shuffle(others);
        // The result is copied out of the subList view. If there are fewer than count others, all
        // of them are returned, so a one-word list gives an empty result.
        return new ArrayList<>(others.subList(0, Math.min(count, others.size())));
    }

    /** Three choices, the word and two others of the list, shuffled, labelled by meaning or by word. */
    void addThreeChoices(final Word word, boolean byMeaning) {
        ArrayList<Word> options = others(word, 2);
        options.add(word);
        Collections.shuffle(options);
        // Labels are compared as text, so another option whose meaning or word equals the right
        // one also counts as right.
        final String right = byMeaning ? word.getMeaning() : word.getWord();
        for (Word option : options) {
            final String label = byMeaning ? option.getMeaning() : option.getWord();
            addChoice(label, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer(label.equals(right), word);
                }
            });
        }
    }

    /** Counts the answer and shows the dialog about the round's word. */
    void answer(boolean right, Word word) {
        if (right) score++;
        // round advances on every answer, so after the last word round equals words.size().
        round++;
        // Example: with 5 words and endOnWrong set, a right first answer and a wrong second one
        // give score 1, round 2 and over true, so the score string gets 1 and 2.
        boolean over = round >= words.size() || (!right && endOnWrong);
        String body = getString(right ? R.string.right_answer : R.string.wrong_answer);
        if (over) body += "\n" + getString(R.string.score, score, round);
        showAnswerDialog(body, word, over);
    }

    void showAnswerDialog(String body, Word word, final boolean over) {
        // This setup runs once. The body, card and next listener below are refreshed on every
        // call.
        if (answerDialog == null) {
            answerDialog = new Dialog(this);
            answerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            answerDialog.setContentView(R.layout.answer_dialog_layout);
            answerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dialog is not cancelable, so the user can only leave it through next or cancel.
            answerDialog.setCancelable(false);
            // Cancel ends the game at any round.
            answerDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerDialog.dismiss();
                    finish();
                }
            });
        }
        ((TextView) answerDialog.findViewById(R.id.body)).setText(body);
        ViewGroup holder = (ViewGroup) answerDialog.findViewById(R.id.wordCardHolder);
        // Drops the previous round's card before adding the new one.
        holder.removeAllViews();
        holder.addView(WordCardUtils.createWordCard(this, favorites, soundPlayer, word, simpleCard));
        // The listener is replaced on each call so it captures this call's over flag.
        answerDialog.findViewById(R.id.nextLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerDialog.dismiss();
                if (over) {
                    finish();
                } else {
                    // Removes the old round's buttons before showRound adds the new ones.
                    choices.removeAllViews();
                    showRound(words.get(round));
                }
            }
        });
        answerDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the SoundPool and its loaded sounds when the game closes.
        soundPlayer.release();
        super.onDestroy();
    }
}

/*
 * Wraps one private SharedPreferences file. The file holds a favourite flag per word, a
 * newline-joined queue of ask-me words, and the word-of-the-day interval, stopped flag and
 * alarm-pending flag. Every setter writes with apply(), so later reads see the change at once
 * while the disk write finishes in the background.
 */
package lorvivio.learngerman;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored choices: favourite words, the words recorded by "ask me" (oldest first,
 * repeats kept) and the word-of-the-day settings.
 */
public class FavoritesStore {
    /**
     * The favourite flag of a word is stored under this prefix followed by the word itself.
     */
    private static final String FAVORITE = "favorite_";
    private static final String ASK_ME = "ask_me_words";
    private static final String INTERVAL = "today_word_interval_hours";
    private static final String STOPPED = "today_word_stopped";
    private static final String PENDING = "today_word_alarm_pending";

    private final SharedPreferences preferences;

    private FavoritesStore(Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    /** The preferences keep their own single instance, so this wrapper is cheap to make. */
    public static FavoritesStore getInstance(Context context) {
        return new FavoritesStore(context);
    }

    public boolean isFavorite(String word) {
        // A word that was never marked reads as not favourite.
        return preferences.getBoolean(FAVORITE + word, false);
    }

    public void setFavorite(String word, boolean favorite) {
        preferences.edit().putBoolean(FAVORITE + word, favorite).apply();
    }

    /** Words are kept one a line, in the order they were asked for. */
    public void addAskMeWord(String word) {
        String words = preferences.getString(ASK_ME, "");
        // Appending "Haus" to "Hund\n" stores "Hund\nHaus\n". Every entry ends in a newline, and
        // takeOldestAskMeWord relies on that.
        preferences.edit().putString(ASK_ME, words + word + "\n").apply();
    }

    /** Takes the oldest recorded ask-me word off the list; null when there is none. */
    public String takeOldestAskMeWord() {
        String words = preferences.getString(ASK_ME, "");
        if (words.isEmpty()) return null;
        // A non-empty value always ends in a newline, so end is always found. For "Hund\nHaus\n",
        // end is 4, "Haus\n" is kept and "Hund" is returned.
        int end = words.indexOf('\n');
        preferences.edit().putString(ASK_ME, words.substring(end + 1)).apply();
        return words.substring(0, end);
    }

    public int getTodayWordIntervalHours() {
        // The interval is 24 hours until the user picks another one.
        return preferences.getInt(INTERVAL, 24);
    }

    public void setTodayWordIntervalHours(int hours) {
        preferences.edit().putInt(INTERVAL, hours).apply();
    }

    public boolean isTodayWordStopped() {
        return preferences.getBoolean(STOPPED, false);
    }

    public void setTodayWordStopped(boolean stopped) {
        preferences.edit().putBoolean(STOPPED, stopped).apply();
    }

    public boolean isTodayWordAlarmPending() {
        return preferences.getBoolean(PENDING, false);
    }

    public void setTodayWordAlarmPending(boolean pending) {
        preferences.edit().putBoolean(PENDING, pending).apply();
    }
}

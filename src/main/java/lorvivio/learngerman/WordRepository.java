/*
 * Loads every word into category lists, in file order, on first use and hands out copies of those
 * lists. One lazily built instance is shared by all screens.
 */
package lorvivio.learngerman;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * The words of res/raw/words.txt, read once: one word a line, tab-separated category, word,
 * meaning, pronunciation and sound name.
 */
public class WordRepository {
    /** The category that holds the German alphabet. */
    public static final String LETTERS = "الأحرف";

    private static WordRepository instance;

    /**
     * Insertion-ordered, so categories reach the spinner in the order they first appear in the
     * file.
     */
    private final LinkedHashMap<String, ArrayList<Word>> categories = new LinkedHashMap<>();
    private final Random random = new Random();

    private WordRepository(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields, so a line with an empty sound name still
                // yields five fields.
                String[] fields = line.split("\t", -1);
                // Lines with fewer than five fields, including blank lines, are skipped; extra
                // fields are ignored.
                if (fields.length < 5) continue;
                if (!categories.containsKey(fields[0])) categories.put(fields[0], new ArrayList<Word>());
                categories.get(fields[0]).add(new Word(fields[1], fields[2], fields[3], fields[4]));
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so it surfaces from the first getInstance
            // call.
            throw new IllegalStateException("words.txt can't be read", e);
        }
    }

    public static synchronized WordRepository getInstance(Context context) {
        if (instance == null) instance = new WordRepository(context);
        return instance;
    }

    public ArrayList<String> getCategories() {
        return new ArrayList<>(categories.keySet());
    }

    public ArrayList<Word> getWords(String category) {
        // Returns a copy that callers may shuffle. category must be one from getCategories, or the
        // copy constructor throws.
        return new ArrayList<>(categories.get(category));
    }

    /** Any word outside the letters category. */
    public Word getRandomWord() {
        ArrayList<Word> words = new ArrayList<>();
        for (String category : categories.keySet()) {
            if (!category.equals(LETTERS)) words.addAll(categories.get(category));
        }
        // Rebuilds the pool on every call. nextInt throws if no word lies outside the letters
        // category.
        return words.get(random.nextInt(words.size()));
    }

    /** The word whose trimmed text is the given text, or null. */
    public Word findWord(String text) {
        if (text == null) return null;
        for (ArrayList<Word> words : categories.values()) {
            for (Word word : words) {
                // Only the stored word is trimmed, so the given text must already be trimmed. The
                // first match in file order wins.
                if (word.getWord().trim().equals(text)) return word;
            }
        }
        return null;
    }
}

/*
 * An immutable value for one vocabulary entry. WordRepository builds it from one line of the words
 * file, and it is passed between activities.
 */
package lorvivio.learngerman;

import java.io.Serializable;

/**
 * One word with its Arabic meaning, its pronunciation in Arabic letters and the name of its raw
 * sound resource (empty when it has none). Serializable because it travels as an intent extra.
 */
public class Word implements Serializable {
    /**
     * The fields are final and set only in the constructor. equals is not overridden, so two Word
     * objects match only when they are the same instance.
     */
    private final String word;
    private final String meaning;
    private final String pronunciation;
    private final String soundName;

    public Word(String word, String meaning, String pronunciation, String soundName) {
        this.word = word;
        this.meaning = meaning;
        this.pronunciation = pronunciation;
        this.soundName = soundName;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getSoundName() {
        return soundName;
    }
}

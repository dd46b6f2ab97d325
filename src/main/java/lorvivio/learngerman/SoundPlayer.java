/*
 * Maps raw resource ids to SoundPool sounds, loading each one once and playing it on demand. Each
 * activity makes its own instance and releases it in onDestroy.
 */
package lorvivio.learngerman;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Plays the words' raw sound resources through one SoundPool. */
public class SoundPlayer {
    private final Context context;
    /**
     * Plays up to four streams at once on the music stream. The tests read this field to check
     * what played.
     */
    final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    /** Raw resource id to SoundPool sound id. */
    private final SparseIntArray sounds = new SparseIntArray();

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /** Loads a resource once; later calls for the same resource do nothing. */
    public void load(int resId) {
        // indexOfKey is negative only for a resource not yet loaded, so a repeated call never
        // reloads it.
        if (sounds.indexOfKey(resId) < 0) sounds.put(resId, soundPool.load(context, resId, 1));
    }

    /** Plays at the given rate, 1.0f being normal speed. */
    public void play(int resId, float speed) {
        load(resId);
        // Plays once (loop 0) at full volume on both channels.
        soundPool.play(sounds.get(resId), 1.0f, 1.0f, 0, 0, speed);
    }

    public void release() {
        soundPool.release();
    }
}

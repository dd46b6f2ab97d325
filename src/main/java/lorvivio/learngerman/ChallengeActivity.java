/*
 * A word-meaning game that stops at the first wrong answer, because it sets endOnWrong.
 */
package lorvivio.learngerman;

/** The word meaning rounds until the first wrong answer; the score is the count of right ones. */
public class ChallengeActivity extends WordMeaningGame {
    public ChallengeActivity() {
        endOnWrong = true;
    }
}

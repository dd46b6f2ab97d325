/*
 * Holds the compile-time switch that decides whether the build shows the ad banner.
 */
package lorvivio.learngerman;

/** Build settings for the ad banner. */
public class AdsConfig {
    /** An ad-free build sets this to true. */
    static final boolean AD_FREE = false;

    public static boolean isAdFree() {
        return AD_FREE;
    }
}

package app.drink;

/**
 * Values ascend from .01 to 99; keep that order when editing.
 */
public class BacLevels {
    // BAC level thresholds, the last one acting as a catch-all. Floats, like the readings compared
    // with them, so a reading of exactly .09 falls in the band that ends at .09.
    public static final float[] BAC_LEVELS = {.01f, .03f, .06f, .09f, .12f, .15f, .20f, .29f, .39f, 99f};
}

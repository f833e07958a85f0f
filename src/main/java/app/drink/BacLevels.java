package app.drink;

/**
 * Values ascend from .01 to 99; keep that order when editing.
 */
public class BacLevels {
    // BAC level thresholds, the last one acting as a catch-all
    public static final double[] BAC_LEVELS = {.01, .03, .06, .09, .12, .15, .20, .29, .39, 99};
}

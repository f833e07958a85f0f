package app.drink;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Shows a BAC, stored in percent (g/dL), in the unit chosen in UnitsActivity, and converts dp to
 * pixels for the views.
 */
public class AxisLabelFormatter {
    // Preference written by UnitsActivity
    public static final String UNITS_KEY = "UNITS_KEY";

    /**
     * Declared in the order of UnitsActivity's list, which follows the device's own unit order.
     * Each unit keeps the value UnitsActivity stores for it, the factor from BAC percent and the
     * number of decimals shown.
     */
    public enum BacUnit {
        BAC("kBAC", 1f, 3),
        // Breath alcohol at the 2100:1 blood/breath ratio
        MILLIGRAMS_PER_LITER("kMILLIGRAMS_PER_LITER", 10f / 2.1f, 2),
        // UnitsActivity stores this one with a single L
        PERMILLE("kPERMILE", 10f, 2),
        // Grams per kilogram of blood, blood weighing 1.055 kg per litre
        PERMILLE_BY_MASS("kPERMILLE_BY_MASS", 10f / 1.055f, 2),
        // Milligrams per 100 mL of blood
        MILLIGRAMS("kMILLIGRAMS", 1000f, 0);

        public final String key;
        public final float factor;
        public final int decimals;

        BacUnit(String key, float factor, int decimals) {
            this.key = key;
            this.factor = factor;
            this.decimals = decimals;
        }
    }

    /**
     * The unit stored in the preferences; BAC when none is stored or the value is unknown.
     */
    public static BacUnit getUnit() {
        String stored = Preferences.getInstance().getString(UNITS_KEY);
        for (BacUnit unit : BacUnit.values()) {
            if (unit.key.equals(stored)) return unit;
        }
        return BacUnit.BAC;
    }

    /**
     * A BAC percent in the given unit, with a dot as decimal separator: 0.085 gives "0.085" (BAC),
     * "0.85" (permille), "0.81" (permille by mass), "0.40" (mg/L) and "85" (milligrams).
     */
    public static String format(float bac, BacUnit unit) {
        return String.format(Locale.US, "%." + unit.decimals + "f", bac * unit.factor);
    }

    public static String format(float bac) {
        return format(bac, getUnit());
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

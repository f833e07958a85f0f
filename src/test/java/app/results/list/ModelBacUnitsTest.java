/*
 * Checks that one BAC value is formatted for each stored unit, both in a results-list row and in
 * the reading screen's guess graph. Each test sets the "UNITS_KEY" preference first and then
 * rebuilds the text, because both views read the unit whenever they are given a value. The row
 * shows the last character in a separate digit view, except in milligrams; when no unit is stored,
 * percent is used.
 */
package app.results.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.drink.Reading;

import com.renbetec.renbetec_mobile.readingFlow.views.GuessGraphView;

/**
 * A BAC of 0.085 % shown in each unit the units screen can store, by the result row of the
 * results list and by the result graph of the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelBacUnitsTest {

    // Stored value, as UnitsActivity writes it, then the text expected for 0.085 %
    static final String[][] UNITS = {
            {"kBAC", "0.085"},
            {"kMILLIGRAMS_PER_LITER", "0.40"},
            {"kPERMILE", "0.85"},
            {"kPERMILLE_BY_MASS", "0.81"},
            {"kMILLIGRAMS", "85"},
    };

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shared ConnectionState is given the application context before each test builds its
        // views.
        ConnectionState.getInstance().context = context;
    }

    @Test
    public void resultRowShowsTheBacInTheChosenUnitWithTheLastDigitSplitOff() {
        Reading reading = new Reading();
        reading.bac = 0.085f;
        ResultsItemView row = new ResultsItemView(context);
        // One row is reused for every unit, so each setItemData call must overwrite the text left
        // by the previous unit.
        for (String[] unit : UNITS) {
            Preferences.getInstance().setString("UNITS_KEY", unit[0]);
            row.setItemData(reading);
            String expected = unit[1];
            // Milligrams come out whole ("85") in the main view and leave the digit view empty.
            if (unit[0].equals("kMILLIGRAMS")) {
                assertEquals(expected, row.bacView.getText().toString());
                assertEquals("", row.bacDigitView.getText().toString());
            } else {
                // In every other unit the last character is split off: "0.085" shows as "0.08"
                // plus "5", and "0.40" as "0.4" plus "0". Passing the unit name as the message
                // shows which unit failed.
                assertEquals(unit[0], expected.substring(0, expected.length() - 1), row.bacView.getText().toString());
                assertEquals(unit[0], expected.substring(expected.length() - 1), row.bacDigitView.getText().toString());
            }
        }
    }

    @Test
    public void resultGraphShowsReadingAndGuessInTheChosenUnit() {
        GuessGraphView graph = new GuessGraphView(context, Robolectric.buildAttributeSet().build());
        for (String[] unit : UNITS) {
            Preferences.getInstance().setString("UNITS_KEY", unit[0]);
            // The graph gets both its reading and its guess at 0.085, and both labels must show
            // the unit's expected text.
            graph.showReading(0.085f, false);
            graph.showGuess(0.085f, false);
            assertEquals(unit[0], unit[1], graph.readingLabel.getText().toString());
            assertEquals(unit[0], unit[1], graph.valueLabel.getText().toString());
        }
    }

    @Test
    public void noStoredUnitShowsPercent() {
        // Removing the key covers a user who never picked a unit: 0.12 is shown as "0.12" plus
        // "0", the same three-decimal percent form as kBAC.
        Preferences.getInstance().removeKey("UNITS_KEY");
        Reading reading = new Reading();
        reading.bac = 0.12f;
        ResultsItemView row = new ResultsItemView(context);
        row.setItemData(reading);
        assertEquals("0.12", row.bacView.getText().toString());
        assertEquals("0", row.bacDigitView.getText().toString());
    }
}

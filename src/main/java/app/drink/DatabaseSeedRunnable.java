/*
 * Runs a DrinkDatabaseHelper's drink seeding as a Runnable, so it can go on its own thread, and
 * rethrows an IOException from seed as a RuntimeException.
 */
package app.drink;

import java.io.IOException;

public class DatabaseSeedRunnable implements Runnable {
    public final DrinkDatabase.DrinkDatabaseHelper helper;

    public DatabaseSeedRunnable(DrinkDatabase.DrinkDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            DrinkDatabase.DrinkDatabaseHelper.seed(helper);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Checks that the data storage button on the cloud storage blocker screen starts the storage
 * screen and finishes the blocker itself.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageBlockerActivityTest {

    @Test
    public void leadsToTheStorageScreen() {
        CloudStorageBlockerActivity blocker = Robolectric.setupActivity(CloudStorageBlockerActivity.class);
        blocker.dataStorageClicked(null);
        Intent next = shadowOf(blocker).getNextStartedActivity();
        assertEquals(DataStorageActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true once finish has been called, even though Robolectric has not
        // destroyed the activity.
        assertTrue(blocker.isFinishing());
    }
}

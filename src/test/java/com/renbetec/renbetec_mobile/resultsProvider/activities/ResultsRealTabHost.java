package com.renbetec.renbetec_mobile.resultsProvider.activities;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs in a list and adds no tab indicators to the
 * TabWidget. The results screens read their tab labels from the indicators, as on a device, so
 * robolectric.properties puts this empty shadow in its place for every run: every TabHost call
 * runs the framework's code.
 */
@Implements(TabHost.class)
public class ResultsRealTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose indicators and contents the framework builds. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Adds no members; it only inherits RoboGuice and ActionBarSherlock fragment-activity behaviour.
 */
package com.example.tobacco1.activity;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

public class DealGallery extends RoboSherlockFragmentActivity {
}

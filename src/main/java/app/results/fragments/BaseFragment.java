/*
 * Common abstract base for the result fragments; it adds nothing to Fragment.
 */
package app.results.fragments;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {}

package app.reading.capture;

import java.util.TimerTask;

/**
 * 
 * Shows the reading-in-progress state of the fragment on the UI thread.
 * 
 *
 */
public class ShowReadingTask extends TimerTask {

	public final TakeReadingFragment fragment;

    public ShowReadingTask(TakeReadingFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
        // Runs on the Timer thread, so the UI work is posted. The fragment must still have an
        // activity when this fires.
        fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The fragment may have lost its view since the post; then nothing is shown.
                if (fragment.getView() != null) {
                    TakeReadingFragment.showReadingStarted(fragment);
                }
			}
		});
	}
}

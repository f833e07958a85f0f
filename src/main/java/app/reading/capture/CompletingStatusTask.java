/*
 * Cycles the reading screen's status text through ten messages while a finished blow is being
 * processed. A timer started in showReadingStarted runs this task every 2500 ms; each run posts to
 * the UI thread, shows the message for the fragment's statusIndex and advances that index. The
 * index lives on the fragment, which resets it to 0 before scheduling. If the fragment has lost
 * its view, the run cancels and clears the fragment's statusTimer.
 */
package app.reading.capture;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

import java.util.TimerTask;

/**
 * This class is used to display a status progressing when reading completes
 *
 */
public class CompletingStatusTask extends TimerTask {

	/**
	 * The activity is captured when the task is built, so runs can still post even if the fragment
	 * detaches later.
	 */
	public final Activity activity;
	public final TakeReadingFragment fragment;

    public CompletingStatusTask(TakeReadingFragment fragment, Activity activity) {
        this.fragment = fragment;
		this.activity = activity;
	}

	public void run() {
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // Once statusIndex reaches 10 the last message stays on screen and later ticks do
                // nothing until the timer is cancelled, for example by displayResult or
                // stopReading.
                if (fragment.statusIndex < 10) {
                    View view = fragment.getView();
                    // A missing view means the fragment was torn down; cancelling and nulling the
                    // shared statusTimer stops further ticks and lets showReadingStarted create a
                    // fresh timer.
                    if (view == null) {
                        if (fragment.statusTimer != null) {
                            fragment.statusTimer.cancel();
                            fragment.statusTimer.purge();
                            fragment.statusTimer = null;
                        }
                        return;
                    }
                    TextView statusText = (TextView) view.findViewById(R.id.take_reading_status_text_view);
                    switch (fragment.statusIndex) {
                        case 0:
                            statusText.setText(R.string.completing_capture);
                            break;
                        case 1:
                            statusText.setText(R.string.completing_processing);
                            break;
                        case 2:
                            statusText.setText(R.string.completing_analyzing);
                            break;
                        case 3:
                            statusText.setText(R.string.completing_returning_analysis);
                            break;
                        case 4:
                            statusText.setText(R.string.completing_compiling);
                            break;
                        case 5:
                            statusText.setText(R.string.completing_estimating_sobriety);
                            break;
                        case 6:
                            statusText.setText(R.string.completing_rendering_graph);
                            break;
                        case 7:
                            statusText.setText(R.string.completing_plotting_location);
                            break;
                        case 8:
                            statusText.setText(R.string.completing_collecting_bac);
                            break;
                        case 9:
                            statusText.setText(R.string.completing_finalizing_results);
                            break;
                    }
                    // The next tick, 2500 ms later, shows the next message: index 0 shows the
                    // capture text, 1 the processing text, and so on up to 9.
                    fragment.statusIndex++;
                }
			}
		});
	}
}

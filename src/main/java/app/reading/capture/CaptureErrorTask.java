package app.reading.capture;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.renbetec.renbetec_mobile.R;

import java.util.TimerTask;

/**
 * When it fires, it shows a centred error toast and stops the reading unless a result is already
 * showing.
 */
public class CaptureErrorTask extends TimerTask{

    public final TakeReadingFragment fragment;

    public CaptureErrorTask(TakeReadingFragment fragment){
        this.fragment = fragment;
    }

    public void run() {
        final Activity activity = fragment.getActivity();
        // The fragment has already detached, so nothing is shown or stopped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // if no result was shown yet, display the error message and stop the reading;
                    // the fragment may have detached since the post, so the toast uses the activity
                    if (fragment.resultShown == false) {
                        Toast errorToast =
                                Toast.makeText(activity, R.string.capture_error_message_1, Toast.LENGTH_SHORT);
                        errorToast.setGravity(Gravity.CENTER, 0, 0);
                        errorToast.show();
                        fragment.stopReading();
                    }
                }
            });

        }
    }
}

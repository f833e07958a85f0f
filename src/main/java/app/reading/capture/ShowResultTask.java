package app.reading.capture;

import java.util.TimerTask;

public class ShowResultTask extends TimerTask{
    public final TakeReadingFragment fragment;
    public final float result;

    public ShowResultTask(TakeReadingFragment fragment, float result){
        this.fragment = fragment;
        this.result = result;
    }

    public void run() {
        // TimerTask runs off the UI thread, so the result is posted there. An attached activity is
        // required.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have lost its view since the post; then nothing is shown.
                if (fragment.getView() != null) {
                    TakeReadingFragment.showResult(fragment, result);
                }
            }
        });
    }
}

/*
 * Drives one breath reading on screen: it starts device capture and a pulsing LED when its view is
 * created, animates the blow countdown, switches to a processing state with rotating status text,
 * and finally shows the measured value next to the user's optional guess. Device events arrive
 * through the process-wide dispatcher's status, reading and BAC listeners, which this fragment
 * registers in onViewCreated and clears in stopReading. Timer tasks in this package post to the UI
 * thread and call showReadingStarted, displayResult or stopReading, sharing fields such as
 * statusIndex, statusTimer and resultShown. Errors, disconnects, the error timeout and onPause all
 * end in stopReading, which cancels timers, sets the LED steady, stops capture and removes the
 * fragment.
 */
package app.reading.capture;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;
import app.drink.BacLevels;
import app.drink.ConnectionState;
import app.drink.MainThreadDispatcher;
import app.markers.ListingMarker;
import app.metadata.ReadingDetailFragment;
import renveria.scan.RenveriaCallback;
import renveria.scan.RenveriaConnection;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.HomeActivity;
import com.renbetec.renbetec_mobile.main.views.SpinnerView;
import com.renbetec.renbetec_mobile.readingFlow.views.BlowWorkflowView;
import com.renbetec.renbetec_mobile.readingFlow.views.GuessGraphView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class TakeReadingFragment extends Fragment implements MainThreadDispatcher.StatusListener, MainThreadDispatcher.ReadingListener, MainThreadDispatcher.BacListener {
	
	public static final String TAG = TakeReadingFragment.class.getSimpleName();

    /**
     * Set from ConnectionState in onViewCreated; the LED tasks use both this field and their own
     * copy, so stopReading and displayResult copy it into the task before each LED change.
     */
    public RenveriaConnection renveria; // hook to renveria object
    public MainThreadDispatcher callbacks;
    public String deviceName;
    public BlowWorkflowView blowWorkflowView;

    /**
     * When set, onCreateAnimator attaches an end listener that casts it to
     * HomeActivity.FragmentAnimationListener.
     */
    public ListingMarker listener;

    /**
     * Row index of the chosen guess, -1 for none; row n stands for a guess of n times 0.01.
     */
    public int selectedGuess = -1;
    /**
     * A negative value means no guess was chosen; showReadingStarted and the OK button both test
     * for that.
     */
    public float guess = -1;
    /**
     * Holds the result after displayResult truncates it, and is read by the OK button for the
     * detail screen.
     */
    public float result;

    /**
     * Set by displayResult; afterwards showReadingStarted returns early and CaptureErrorTask shows
     * no error.
     */
    public boolean resultShown;

    public Timer countdownTimer;
    public Timer resultTimer;
    /**
     * Unlike the other timers, this one is nulled whenever it is cancelled, because
     * showReadingStarted only creates a new Timer when the field is null and a cancelled Timer
     * cannot schedule again.
     */
    public Timer statusTimer;
    public Timer pulseTimer;
    public Timer flavorTimer;
    public Timer blowTimer;
    public Timer timeoutTimer;
    /**
     * Index of the next status message; CompletingStatusTask reads and increments it on the UI
     * thread.
     */
    public int statusIndex = 0;

    /**
     * Always built as ControlLedAsync in the constructor, and every use casts it back to that
     * type.
     */
    public LedControlTask ledControlTask;

    public TakeReadingFragment() {
        ledControlTask = new ControlLedAsync();
    }

    /**
     * Schedules ShowReadingTask 400 ms later on a new resultTimer; that task shows the processing
     * state through showReadingStarted.
     */
    public void scheduleResultDisplay() {
        resultTimer = new Timer();
        ShowReadingTask uiUpdateTask = new ShowReadingTask(this);
        resultTimer.schedule(uiUpdateTask, 400);
    }
    /**
     * Static entry point for ShowResultTask, which has already checked that the view still exists.
     */
    public static void showResult(final TakeReadingFragment fragment, float result) {
        fragment.displayResult(result);
    }

    /**
     * Counts above 3 drive the warm-up pie; from 3 down the screen switches to the get-ready
     * layout. The header-text check makes that switch run once: later calls find the header
     * already saying get ready and only update progress.
     */
    public void updateCountdown(int countdownCount) {

        TextView headerText = (TextView) this.getView().
                findViewById(R.id.take_reading_header_text);

        final BlowWorkflowView blowWorkflowView = (BlowWorkflowView) this.getView().findViewById(R.id.blow_workflow_view_id);
        if (countdownCount <= 3 && !headerText.getText().equals(this.getResources().getString(R.string.get_ready))) {

            blowWorkflowView.resetProgress();

            blowWorkflowView.setPieBackgroundColor(this.getResources().getColor(R.color.BACWhite));
            blowWorkflowView.setPieFillColor(this.getResources().getColor(R.color.BACOrange));
            blowWorkflowView.setSpeechBubbleColor(this.getResources().getColor(R.color.BACRed));


            this.getView().invalidate();

            headerText.setText(R.string.get_ready);


            final RelativeLayout headerView = (RelativeLayout) this.getView().findViewById(R.id.header_view);
            // The warm-up label fades out while the breathe-deep label fades in, both over 100 ms.
            blowWorkflowView.getWarmingUpTextView().animate()
                    .setDuration(100)
                    .setStartDelay(0)
                    .alpha(0);

            blowWorkflowView.getBreatheDeepTextView().animate()
                    .setDuration(100)
                    .setStartDelay(0)
                    .alpha(1);

            // The workflow view slides to just below the header, and only when that move ends does
            // the speech bubble grow to 1.5 times over 500 ms.
            blowWorkflowView.animate()
                    .y(headerView.getHeight())
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							blowWorkflowView.animateBubbleScale(1.5f, 500L, 0L);
						};
					});

            final View layoutBottomBackground = this.getView().findViewById(R.id.layout_bottom_background_id);

            float yBottomSection = layoutBottomBackground.getY();
            // The bottom background moves down by a third of its own height: at y 1000 with height
            // 600 it ends at y 1200.
            float breatheDeepSection = layoutBottomBackground.getHeight()/3.0f;
            float moveBackgroundTo = yBottomSection + breatheDeepSection;
            layoutBottomBackground.animate()
                    .setDuration(100)
                    .y(moveBackgroundTo);

            final ListView guessList = (ListView) this.getView().findViewById(R.id.fragment_take_reading_guess_list);
            // The guess list is hidden by alpha only, so it keeps its place in the layout.
            guessList.setAlpha(0);

        }

        // Counts above 3 are shifted down by 3 so each phase fills its own pie: 6 draws as 3 and 4
        // as 1, while 3, 2 and 1 are drawn as they are.
        blowWorkflowView.updateProgress(countdownCount > 3 ? countdownCount - 3.0f : countdownCount);
    }

    /**
     * Any error code ends the reading; the code value itself is not used.
     */
    public void onDeviceError(int errorCode) {
        stopReading();
    }

    // The device went away: the reading ends the same way.
    public void onDisconnected() {
        stopReading();
    }


    static public void showReadingStarted(TakeReadingFragment readingFrag) {
        // The device reports the blow ended again with its result; the result stays on screen.
        if (readingFrag.resultShown) {
            return;
        }
        TextView headerTextView = (TextView) readingFrag.getView().findViewById(R.id.take_reading_header_text);
        final GuessGraphView guessGraphView = (GuessGraphView) readingFrag.getView().findViewById(R.id.take_reading_guess_graph_view);
        guessGraphView.setVisibility(View.VISIBLE);
        // With no guess only the result header is set; with a guess the header changes and the
        // guess is marked on the graph before the result arrives.
        if (readingFrag.guess < 0) {
            headerTextView.setText(readingFrag.getResources().getString(R.string.result_your_result));
        } else {
            headerTextView.setText(readingFrag.getResources().getString(R.string.result_your_guess));
            guessGraphView.showGuess(readingFrag.guess, true);
        }

        // The blow circles and bottom background are hidden by alpha, leaving the graph, status
        // text and spinner.
        readingFrag.blowWorkflowView.setAlpha(0); // make circles go away
        readingFrag.getView().findViewById(R.id.layout_bottom_background_id).setAlpha(0);

        // Resetting to 0 and scheduling with no delay and a 2500 ms period shows the first status
        // message at once and a new one every 2500 ms. An existing statusTimer is reused, so a
        // second call before it is cleared adds another task to the same timer.
        readingFrag.statusIndex = 0;
        if(readingFrag.statusTimer == null) {
            readingFrag.statusTimer = new Timer();
        }
        Activity activity = readingFrag.getActivity();
        CompletingStatusTask statusUiUpdateTask = new CompletingStatusTask(readingFrag, activity);
        readingFrag.statusTimer.schedule(statusUiUpdateTask, 0, 2500);

        // The blow is over, so the countdown timer is cancelled here.
        if (readingFrag.countdownTimer != null) {
            readingFrag.countdownTimer.cancel();
        }

        TextView statusTextView = (TextView) readingFrag.getView().findViewById(R.id.take_reading_status_text_view);
        statusTextView.setAlpha(1);

        SpinnerView spinnerView = (SpinnerView) readingFrag.getView().findViewById(R.id.scanning_spinner);
        spinnerView.setVisibility(View.VISIBLE);

    }

    /**
     * Ends capture and tears down. The dispatcher's listeners are cleared first so they stop
     * calling into this fragment.
     */
    public void stopReading() {
        if(callbacks != null) {
            callbacks.statusListener = null;
            callbacks.readingListener = null;
            callbacks.bacListener = null;
        }

        // These cancelled timers stay in their fields; only statusTimer is also set to null.
        if(countdownTimer != null) {
            countdownTimer.cancel();
        }
        if(resultTimer != null) {
            resultTimer.cancel();
        }
        if(blowTimer != null) {
            blowTimer.cancel();
        }
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if(statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer = null;
        }
        if(pulseTimer != null) {
            pulseTimer.cancel();
        }

        // Mask 9 runs pulseLedOne(false) and then setLedOne(true) on the calling thread rather
        // than through execute, so teardown can wait on the LED retries.
        ControlLedAsync ledTask = (ControlLedAsync) ledControlTask;
        ledTask.renveria = renveria;
        ledTask.requestedState = ledTask.steadyOnMask;
        ledTask.controlLeds();

        // Capture is stopped only on a live connection that has a callback; an unsupported
        // operation is swallowed so teardown goes on.
        try {
            if (renveria != null) {
                if (renveria.isConnected()) {
                    final RenveriaCallback renveriaCallback = renveria.renveriaCallback;
                    if (renveriaCallback != null) {
                        renveriaCallback.stopCapture();
                    }
                }
            }
        } catch (UnsupportedOperationException unsupportedE) {
        }

        // Without an activity the fragment is already detached, so clearing the results flag and
        // removing the fragment are both skipped.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).inResults = false;
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }

    }

    /**
     * Pausing ends the reading through stopReading and clears the keep-screen-on flag that
     * onViewCreated set.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopReading();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onViewCreated(view, savedInstanceState);

        // The device name labels the workflow view and is later passed to the detail screen as its
        // device id.
        deviceName = getArguments().getString("backtrack.device_name");
        blowWorkflowView = (BlowWorkflowView) this.getView().findViewById(R.id.blow_workflow_view_id);
        blowWorkflowView.setConnectedDeviceName(deviceName);
        // A NullPointerException from the intro ends the reading before any listener, capture or
        // LED work is set up.
        try {
            blowWorkflowView.playIntro();
        } catch(NullPointerException npe) {
            npe.printStackTrace();
            stopReading();
            return;
        }
        blowWorkflowView.setPieBackgroundColor(getResources().getColor(R.color.BACOrange));
        blowWorkflowView.setPieFillColor(getResources().getColor(R.color.BACSky));
        blowWorkflowView.setSpeechBubbleColor(getResources().getColor(R.color.BACNavy));

        // Registering for all three dispatcher callbacks sends device events to this fragment
        // until stopReading clears them.
        callbacks = ConnectionState.getInstance().dispatcher;
        callbacks.statusListener = this;
        callbacks.readingListener = this;
        callbacks.bacListener = this;
        renveria = ConnectionState.getInstance().bluetoothService;
        // Capture starts only when the connection is live and has a callback.
        if (this.renveria.isConnected()){
            final RenveriaCallback renveriaCallback = renveria.renveriaCallback;
            if (renveriaCallback != null) {
                renveriaCallback.startCapture();
            }
        }

        // Mask 4 only runs pulseLedOne(true), so the LED pulses while the user blows; the call
        // runs synchronously on this thread.
        ControlLedAsync ledTask = (ControlLedAsync) ledControlTask;
        ledTask.renveria = renveria;
        ledTask.requestedState = ledTask.pulseOnMask;
        ledTask.controlLeds();

        // An analytics visit event records the view's string form under the key fragment.
        Map<String, String> screenViewVisit = new HashMap<>();
        screenViewVisit.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", screenViewVisit);

    }

    public final void displayResult(float result) {
        // Truncates down to three decimals: 0.08765 becomes 87.65, floors to 87, then 0.087.
        result = (float) Math.floor(result * 1000) / 1000;

        TextView headerTextView = (TextView) this.getView().findViewById(R.id.take_reading_header_text);
        String titleWhenShowResult = this.getResources().getString(R.string.result_your_result);
        headerTextView.setText(titleWhenShowResult);

        // Stopping the status cycle first keeps CompletingStatusTask from writing into the status
        // text that is hidden next.
        if(statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer = null;
        }

        // hide status
        final TextView statusTextView = (TextView) this.getView().findViewById(R.id.take_reading_status_text_view);
        statusTextView.setAlpha(0);
        statusTextView.setVisibility(View.INVISIBLE);


        // show flavor text
        final TextView flavorTextView = (TextView) this.getView().findViewById(R.id.take_reading_flavor_text_view);
        flavorTextView.setAlpha(1);
        // The first entry of BAC_LEVELS at or above the result picks the flavor text at the same
        // index of the BACText array. If the result exceeds every entry, the flavor text keeps its
        // previous content.
        for (int i=0; i<BacLevels.BAC_LEVELS.length; i++) {
            if (result <= BacLevels.BAC_LEVELS[i]) {
                String flavorText = this.getResources().getStringArray(R.array.BACText)[i];
                flavorTextView.setText(flavorText);
                break;
            }
        }

        // keep the result for the detail screen
        this.result = result;

        // Mask 10 runs pulseLedOne(false) and then setLedOne(false), leaving the LED off once the
        // result is shown.
        ControlLedAsync ledTask = (ControlLedAsync) ledControlTask;
        ledTask.renveria = renveria;
        ledTask.requestedState = ledTask.allOffMask;
        ledTask.controlLeds();

        GuessGraphView guessGraphView = (GuessGraphView) this.getView().findViewById(R.id.take_reading_guess_graph_view);
        // The graph shows the truncated value, matching the value later sent to the detail screen.
        guessGraphView.showReading(result, true);

        SpinnerView spinnerView = (SpinnerView) this.getView().findViewById(R.id.scanning_spinner);
        spinnerView.setVisibility(View.INVISIBLE);

        Button okButton = (Button) this.getView().findViewById(R.id.take_reading_ok_button);
        okButton.setVisibility(View.VISIBLE);
        // The detail screen is added over this one and put on the back stack; once it is closed,
        // HomeActivity ends this reading. The guess is passed only when one was chosen.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ReadingDetailFragment readingFragment = new ReadingDetailFragment();

                if (guess >= 0) {
                    readingFragment.setMyBacWithGuess(TakeReadingFragment.this.result, guess);
                } else {
                    readingFragment.setMyBac(TakeReadingFragment.this.result);
                }
                readingFragment.deviceId = deviceName;
                ft.add(R.id.root_frame_id, readingFragment, ReadingDetailFragment.class.getSimpleName());
                ft.addToBackStack(ReadingDetailFragment.class.getSimpleName());
                ft.commit();
            }
        });

        // From here on showReadingStarted and CaptureErrorTask leave the result screen alone.
        resultShown = true;
        if(statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer = null;
        }
    }

    /**
     * The masks are bits 1, 2, 4 and 8, so steadyOnMask is 9 and allOffMask is 10.
     */
    public abstract class LedControlTask extends AsyncTask<Void, Void, Void> {
        /**
         * The retry loops check this field's connection state, so it must be set before
         * controlLeds runs.
         */
        public RenveriaConnection renveria;

        public final Integer ledOnMask = 1;
        public final Integer ledOffMask = 2;
        public final Integer pulseOnMask = 4;
        public final Integer pulseOffMask = 8;
        public final Integer steadyOnMask = ledOnMask.intValue() | pulseOffMask.intValue();
        public final Integer allOffMask = ledOffMask.intValue() | pulseOffMask.intValue();
        /**
         * Bit set read by controlLeds; 0 requests no LED change.
         */
        public Integer requestedState = 0;
    }
    public class ControlLedAsync extends LedControlTask {

        /**
         * Tries at most 10 times while connected, sleeping 100 ms after each false result, so it
         * can block for about 1 s. For a device named "renbeTec" it makes one call and ignores the
         * result. The loop checks this task's renveria field, while the call goes through the
         * fragment's field, so callers set both to the same object first.
         */
        public final void setLedOne(boolean ledState) {
            boolean result = false;
            int retryCount = 0;
            ConnectionState connectionState = ConnectionState.getInstance();
            String deviceName = connectionState.getConnectedDeviceName();
            while ((!result) && (retryCount < 10) && renveria.isConnected()) {
                retryCount++;
                if (deviceName != null && deviceName.equals("renbeTec")) {
                    try {
                        TakeReadingFragment.this.renveria.setLedOne(ledState);
                    } catch (UnsupportedOperationException unsupportedE) {
                    }
                    return;
                }
                // stays true when the call is unsupported, which ends the retries
                result = true;
                try {
                    result = TakeReadingFragment.this.renveria.setLedOne(ledState);
                }
                catch (UnsupportedOperationException unsupportedE) {
                }
                if (!result) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        /**
         * Same retry rules as setLedOne, for the pulse command: up to 10 tries 100 ms apart while
         * connected, a single try whose result is ignored for the special device name, and an
         * unsupported call counted as done.
         */
        public final void pulseLedOne(boolean ledState) {
            boolean result = false;
            int retryCount = 0;
            ConnectionState connectionState = ConnectionState.getInstance();
            String deviceName = connectionState.getConnectedDeviceName();
            while ((!result) && (retryCount < 10) && renveria.isConnected()) {
                retryCount++;
                if (deviceName != null && deviceName.equals("renbeTec")) {
                    try {
                        TakeReadingFragment.this.renveria.pulseLedOne(ledState);
                    } catch (UnsupportedOperationException unsupportedE) {
                    }
                    return;
                }
                // stays true when the call is unsupported, which ends the retries
                result = true;
                try {
                    result = TakeReadingFragment.this.renveria.pulseLedOne(ledState);
                }
                catch (UnsupportedOperationException unsupportedE) {
                }
                if (!result) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        /**
         * Checks the fragment's connection, then applies the bits in a fixed order: pulse on,
         * pulse off, LED on, LED off. For mask 9 the pulse therefore stops before the steady LED
         * goes on.
         */
        public Void controlLeds() {
            RenveriaConnection connection = TakeReadingFragment.this.renveria;
            if ((connection != null) && (connection.isConnected())) {
                if ((requestedState & pulseOnMask) == pulseOnMask) {
                    pulseLedOne(true);
                }
                if ((requestedState & pulseOffMask) == pulseOffMask) {
                    pulseLedOne(false);
                }
                if ((requestedState & ledOnMask) == ledOnMask) {
                    setLedOne(true);
                }
                if ((requestedState & ledOffMask) == ledOffMask) {
                    setLedOne(false);
                }
            }
            return null;
        }

        @Override
        public Void doInBackground(Void... params) {
            controlLeds();
            return null;
        }
    }

    public abstract class LedBlinkTask extends AsyncTask<Integer, Void, Void> {
        public RenveriaConnection renveria;
    }
    /**
     * Blinks LED one by toggling it after each delay, plus a 100 ms pause, until stopRequested is
     * set, the task's connection is missing or the link drops, then leaves the LED pulsing or on.
     */
    public class BlinkLedAsync extends LedBlinkTask {

        public boolean usePulse;
        public boolean ledOn = false;
        public boolean ledOnConfirmed = false;
        public boolean stopRequested = false;

        @Override
        public Void doInBackground(Integer... ledFlashDuration) {
            // 500 ms unless a first argument is given; with 300 the toggles come about 400 ms
            // apart.
            int ledFlashDelay = 500;
            if ((ledFlashDuration != null) &&
                (ledFlashDuration.length > 0)) {
                ledFlashDelay = ledFlashDuration[0];
            }
            try {
                // Pulsing is switched off before the toggling starts; an unsupported operation is
                // swallowed.
                TakeReadingFragment.this.renveria.pulseLedOne(false);
            }
            catch (UnsupportedOperationException unsupportedE) {
            }
            while (!this.stopRequested) {
                try {
                    Thread.sleep(ledFlashDelay);
                    // The loop also ends when stopRequested is set during the sleep, without one
                    // more toggle.
                    if ((renveria != null) && (TakeReadingFragment.this.renveria.isConnected()) && !this.stopRequested) {
                        boolean result = renveria.setLedOne(ledOn);
                        // ledOnConfirmed keeps the last state the device accepted; ledOn flips
                        // either way, so a refused call is not retried.
                        if (result) {
                            ledOnConfirmed = ledOn;
                        }
                        ledOn = !ledOn;
                        Thread.sleep(100);
                    }
                    else break;
                } catch (InterruptedException e) {
                    break;
                }
            }
            // With usePulse the LED ends pulsing; otherwise it is switched on unless the last
            // accepted state was already on.
            if ((renveria != null) && (usePulse)) {
                try {
                    renveria.pulseLedOne(true);
                }
                catch (UnsupportedOperationException unsupportedE) {
                }
            }
            else {
                if ((renveria != null) && (ledOnConfirmed == false)) {
                    renveria.setLedOne(true);
                }
            }
            return null;
        }
    }
    /**
     * Only when a listener is set: if the superclass gives no animator, nextAnim is inflated, and
     * the listener is told when the animation ends. Without a listener, or with no animator and
     * nextAnim 0, the superclass result is returned as is.
     */
    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        Animator anim = null;
        if (this.listener != null) {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
            while ((anim == null) && (nextAnim != 0)) {
                anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            }

            if (anim != null) {
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(final Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // The field is read when the animation ends, so a listener cleared
                        // meanwhile is not called.
                        final ListingMarker l = TakeReadingFragment.this.listener;
                        if (l != null) {
                            ((HomeActivity.FragmentAnimationListener) l).onAnimationFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                });
                return anim;
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Inflates the reading layout and fills its guess list with rows for 0.00 to 0.30 in steps of
     * 0.01.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_take_reading, container, false);



        final ListView guessList = (ListView) view.findViewById(R.id.fragment_take_reading_guess_list);



        deviceName = getArguments().getString("backtrack.device_name");

        // standard list view setup
        guessList.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {

                // 31 rows cover positions 0 through 30, that is guesses 0.00 through 0.30.
                return 31;
            }

            @Override
            public Object getItem(int position) {
                // Rows carry no item object; the position alone gives each row's value.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = convertView;
                // Rows are recycled, so both branches below set background, text color and
                // selection state to clear any highlight left from a previous row.
                if (view == null) {
                    view = vi.inflate(R.layout.guess_list_row, null);
                }
                final TextView nameText = (TextView) view.findViewById(R.id.guess_list_title_id);
                nameText.setText(AxisLabelFormatter.format(position * 0.01f));
                // set the selected guess to the higlighted blue
                if (selectedGuess != -1 && position == selectedGuess) {
                    view.setBackgroundColor(
                            TakeReadingFragment.this.getResources().getColor(R.color.BACSky));
                    ((TextView) view.findViewById(R.id.guess_list_title_id)).setTextColor(Color.WHITE);
                    view.setSelected(true);
                } else { // else white background and blue textview
                    view.setBackgroundColor(Color.WHITE);
                    ((TextView) view.findViewById(R.id.guess_list_title_id)).setTextColor(
                            TakeReadingFragment.this.getResources().getColor(R.color.BACSky));
                    view.setSelected(false);
                }
                return view;
            }
        });
        // The loop resets only rows currently on screen; rows scrolled in later take their colors
        // from getView, which checks selectedGuess.
        guessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // de-select the row
                for (int i = 0; i < guessList.getChildCount(); i++) {
                    View row = guessList.getChildAt(i);
                    row.setBackgroundColor(Color.WHITE);
                    ((TextView) row.findViewById(R.id.guess_list_title_id))
                            .setTextColor(getResources().getColor(R.color.BACSky));
                    row.setSelected(false);
                }
                v.setBackgroundColor(
                        getResources().getColor(R.color.BACSky));
                ((TextView) v.findViewById(R.id.guess_list_title_id)).setTextColor(Color.WHITE);
                v.setSelected(true);

                // update
                selectedGuess = position;

                // Position 8 stores a guess of 0.08; the multiply is done in double and then cast
                // to float.
                TakeReadingFragment.this.guess = (float) (position * 0.01);
            }
        });





        return view;
    }

}

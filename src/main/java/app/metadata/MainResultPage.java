/*
 * Shows the current reading against the user's guess on a graph, along with a "sober by" clock
 * time. updateSoberTime fills both, but only when the view exists. Before the view exists it
 * records the animate flag, and the first layout of the sober-by text view replays the update with
 * that flag. The text starts transparent and fades in through a Timer task that fires 1.5 s after
 * view creation. The task runs on the UI thread, and onDestroyView cancels the timer.
 */
package app.metadata;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drink.ConnectionState;
import app.drink.Reading;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.readingFlow.views.GuessGraphView;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainResultPage extends Fragment implements Refreshable {

    public RelativeLayout rootLayout;
    public GuessGraphView guessGraph;

    /**
     * Holds the animate flag from a call made before the view existed, so the first-layout
     * callback can replay it.
     */
    public boolean pendingAnimate = false;

    public boolean guessMode;
    /**
     * Callers may invoke this before onCreateView. In that case only pendingAnimate is updated.
     */
    public void updateSoberTime(final boolean animate) {
        Reading reading = ConnectionState.getInstance().reading;

        if(rootLayout != null) {
            guessGraph.showGuess(reading.bacGuess, animate);
            guessGraph.showReading(reading.bac, animate);
            // guessMode is set by ReadingDetailFragment.setMyBac; this class never assigns it.
            guessGraph.setGuessMode(guessMode, animate);

            // Assumes a fixed elimination rate of 0.015 per hour. For example, bac 0.09 gives 6
            // hours, which adds 21600 s to the reading's time: a reading at 20:00 gives 02:00.
            final float hoursUntilSober = reading.bac / 0.015F;
            Calendar cal = Calendar.getInstance();
            cal.setTime(reading.date);
            // The hours are converted to whole seconds, and the fraction of a second is dropped.
            cal.add(Calendar.SECOND, (int) (hoursUntilSober * 3600.0F));

            Date soberTime = cal.getTime();
            Locale locale = getResources().getConfiguration().locale;

            String soberByStr = new SimpleDateFormat("h:mma", locale).format(soberTime);
            // Follows the device's 24-hour setting, so the example above shows "02:00" instead of
            // "2:00AM".
            if (DateFormat.is24HourFormat(getActivity()))
                soberByStr = new SimpleDateFormat("HH:mm", locale).format(soberTime);

            String preSoberTimeStr = getResources().getString(R.string.main_result_page_sober_by);
            String soberTimeStr = String.format("%s %s", preSoberTimeStr, soberByStr);

            SpannableString str = new SpannableString(soberTimeStr);
            str.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.BACSky)),
                    0, preSoberTimeStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Both spans start at the label's end, so the separating space and the time share the
            // large font and the green colour, while the label itself is coloured sky.
            str.setSpan(
                    new TextAppearanceSpan(getActivity(), R.style.display2Font),
                    preSoberTimeStr.length(), soberTimeStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            str.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.BACGreen)),
                    preSoberTimeStr.length(), soberTimeStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView soberBy = (TextView) rootLayout.findViewById(R.id.main_result_page_sober_by_text_view);
            soberBy.setText(str);
        } else {
            pendingAnimate = animate;
        }
    }

    public void refresh() { }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main_result_page, container, false);

        guessGraph = (GuessGraphView) rootLayout.findViewById(R.id.main_result_page_guess_graph_view);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a fade that has not yet fired from touching a view that has been destroyed.
        if(timer != null)
            timer.cancel();
    }

    public Timer timer;

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * Flurry Analytics
         */
        Map<String, String> fragmentParams;
        fragmentParams = new HashMap<String, String>();
        fragmentParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", fragmentParams);

        final TextView soberByView = (TextView) rootLayout.findViewById(R.id.main_result_page_sober_by_text_view);

        // Kept invisible until the delayed fade-in.
        soberByView.setAlpha(0);
        soberByView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public boolean firstLayout = true;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first layout triggers the update. Later layout passes are ignored, so
                // the text is not rebuilt again on every relayout.
                if(firstLayout) {
                    updateSoberTime(pendingAnimate);
                }
                firstLayout = false;
            }
        });

        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread. getActivity is null once the
                        // fragment is detached, and then the fade is skipped.
                        Activity mainActivity = MainResultPage.this.getActivity();
                        if (mainActivity != null)
                            mainActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                                        fadeIn.setDuration(1500);
                                        soberByView.setAnimation(fadeIn);
                                        soberByView.startAnimation(fadeIn);
                                        // Alpha is set to 1 so the view stays visible after the
                                        // fade animation ends.
                                        soberByView.setAlpha(1);
                                    }
                                });
                    }
                },
                1500);
    }

    public MainResultPage() {

    }
}

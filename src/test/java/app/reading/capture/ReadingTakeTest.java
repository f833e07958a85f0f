/*
 * Drives the reading screen by handing it status frames through deviceStatus and checks the
 * header, status text, view visibility and the driver calls logged after each step. startReading
 * opens the screen first; each frame then needs idle() before its effect shows. Work posted from
 * timer threads also needs a real wait, which is why waitAndIdle sleeps before idling. The
 * end-of-reading tests share assertStopped: the reading fragment is gone and Home is not showing
 * results.
 */
package app.reading.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.drink.ConnectionState;
import app.metadata.ReadingDetailFragment;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.readingFlow.views.BlowProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A reading on the device, message by message as the device sends them: guess, countdown, blow, completing, the
 * result and its band's text; and the ways a reading ends without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTakeTest extends ReadingTestSupport {

    /**
     * Reads the current text of a TextView on the reading screen; the cast fails if the id names
     * any other kind of view.
     */
    private String text(TakeReadingFragment reading, int id) {
        return ((TextView) reading.getView().findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return home.getString(id);
    }

    /** What the app asked of the device's driver, in order (the VIO driver logs each such call). */
    private List<String> deviceCalls() {
        // Takes the logged messages in order and strips the driver's prefix, so each entry reads
        // as a bare call such as "startCapture()".
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RenbeTecAPI_VIO")) {
            calls.add(item.msg.replace("Calling unsupported function: ", ""));
        }
        return calls;
    }

    @Test
    public void aReadingGoesFromGuessThroughBlowToItsResultAndDetail() throws Exception {
        // Clears the log so the first comparison holds only the calls that starting the reading
        // makes.
        ShadowLog.clear();
        TakeReadingFragment reading = startReading();
        assertEquals("[startCapture(), pulseLedOne()]", deviceCalls().toString());

        ListView guesses = (ListView) reading.getView().findViewById(R.id.fragment_take_reading_guess_list);
        // There are 31 guesses and the last reads "0.300", which matches steps of 0.010 from
        // 0.000; clicking position 8 picks the guess that the detail later shows as 0.08.
        assertEquals(31, guesses.getAdapter().getCount());
        assertEquals("0.300", ((TextView) guesses.getAdapter().getView(30, null, guesses).findViewById(R.id.guess_list_title_id)).getText().toString());
        guesses.performItemClick(guesses.getAdapter().getView(8, null, guesses), 8, 8);

        // Status 0 comes first, then status 1 with a countdown of 8, which brings up "get ready"
        // and fades the guess list to alpha 0.
        deviceStatus(0, 0, 0);
        deviceStatus(1, 8, 0);
        idle();
        assertEquals(string(R.string.get_ready), text(reading, R.id.take_reading_header_text));
        assertEquals(0f, guesses.getAlpha(), 0f);

        // "Blow now" comes while the last second's pie still animates; the pie it resets stays empty.
        deviceStatus(1, 2, 0);
        deviceStatus(2, 0, 0);
        idle();
        assertEquals(string(R.string.blow_now), text(reading, R.id.take_reading_header_text));
        // Even after the last countdown tick, the pie's timer angle is 0 once "blow now" is shown.
        assertEquals(0f, reading.blowWorkflowView.pieView.getTimerAngle(), 0f);

        deviceStatus(3, 0, 0);
        idle();
        assertEquals(string(R.string.blow_now_keep_blowing), text(reading, R.id.take_reading_header_text));
        BlowProgressView lights = (BlowProgressView) reading.getView().findViewById(R.id.blow_workflow_blow_progress_view_id);
        // While the user keeps blowing, every light of the blow progress view is visible.
        for (int i = 0; i < lights.getChildCount(); i++) {
            assertEquals(View.VISIBLE, lights.getChildAt(i).getVisibility());
        }

        // The device analyses the breath for a while.
        deviceStatus(4, 0, 0);
        idle();
        // The completing screen is posted from a timer thread, so a real 600 ms wait is needed
        // before idle() can show the guess graph, the spinner and the completing text.
        waitAndIdle(600);
        assertEquals(string(R.string.result_your_guess), text(reading, R.id.take_reading_header_text));
        assertEquals(View.VISIBLE, reading.getView().findViewById(R.id.take_reading_guess_graph_view).getVisibility());
        assertEquals(View.VISIBLE, reading.getView().findViewById(R.id.scanning_spinner).getVisibility());
        assertEquals(string(R.string.completing_capture), text(reading, R.id.take_reading_status_text_view));

        // Clears the log so the result's driver calls are compared on their own.
        ShadowLog.clear();
        // 900 ten-thousandths is a BAC of 0.090; deviceStatus sends it low byte first: 900 & 0xFF
        // = 0x84, then 900 >> 8 = 3.
        deviceStatus(5, 0, 900);
        idle();
        assertEquals(string(R.string.result_your_result), text(reading, R.id.take_reading_header_text));
        // 0.090 is the top of the 0.06-0.09 band.
        assertEquals(home.getResources().getStringArray(R.array.BACText)[3], text(reading, R.id.take_reading_flavor_text_view));
        assertEquals(View.VISIBLE, reading.getView().findViewById(R.id.take_reading_ok_button).getVisibility());
        assertEquals(View.INVISIBLE, reading.getView().findViewById(R.id.scanning_spinner).getVisibility());
        assertEquals("[pulseLedOne(), turnOnLedOne()]", deviceCalls().toString());
        // The result stays on screen.
        waitAndIdle(600);
        assertEquals(string(R.string.result_your_result), text(reading, R.id.take_reading_header_text));
        assertEquals(View.INVISIBLE, reading.getView().findViewById(R.id.scanning_spinner).getVisibility());

        // OK replaces the reading screen with the detail fragment, which is found below by its
        // tag.
        reading.getView().findViewById(R.id.take_reading_ok_button).performClick();
        idle();
        ReadingDetailFragment detail = (ReadingDetailFragment) home.getFragmentManager().findFragmentByTag("ReadingDetailFragment");
        // The detail carries the 0.09 from the status frame, the 0.08 guess picked at position 8
        // and the simulated device's id.
        assertEquals(0.09f, detail.reading.bac, 0f);
        assertEquals(0.08f, detail.reading.bacGuess, 0f);
        assertEquals("renbeTec", detail.deviceId);
    }

    /**
     * A reading counts as stopped when its fragment is gone and Home has not switched to results.
     */
    private void assertStopped() {
        assertNull(home.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG));
        assertFalse(home.inResults);
    }

    @Test
    public void aDeviceErrorEndsTheReading() throws Exception {
        startReading();
        deviceStatus(1, 8, 0);
        // Clears the log after the countdown, so the stopCapture found below can only come from
        // handling the error.
        ShadowLog.clear();
        device.error(3);
        idle();
        assertStopped();
        assertTrue(deviceCalls().contains("stopCapture()"));
        // The device goes on with its test; the screen is gone and hears nothing of it.
        device.setBac(0.05f);
        device.blow();
        idle();
        assertStopped();
    }

    @Test
    public void theDeviceGoingOffEndsTheReading() throws Exception {
        startReading();
        deviceStatus(1, 8, 0);
        device.turnOff();
        idle();
        assertStopped();
    }

    @Test
    public void aReadingWithNoResultIsStoppedByTheCaptureTimeout() throws Exception {
        // The frames go through to completing (status 4), but no result frame is ever sent.
        startReading();
        deviceStatus(1, 8, 0);
        deviceStatus(2, 0, 0);
        deviceStatus(3, 0, 0);
        deviceStatus(4, 0, 0);
        idle();
        // 10.5 s of real time passes the capture timeout, so its error toast appears and the
        // reading stops.
        waitAndIdle(10500);
        assertEquals(home.getString(R.string.capture_error_message_1), ShadowToast.getTextOfLatestToast());
        assertStopped();
    }

    @Test
    public void leavingHomeAsTheCaptureTimeoutFiresEndsTheReadingWithItsMessage() throws Exception {
        startReading();
        deviceStatus(1, 8, 0);
        deviceStatus(4, 0, 0);
        idle();
        // The 400 ms completing screen and the timeout post their work; Home is destroyed before it runs.
        Thread.sleep(10500);
        // Home is destroyed before idle() runs the work posted by the completing screen and the
        // timeout, yet the timeout's toast still appears.
        controller.pause().stop().destroy();
        idle();
        assertEquals(home.getString(R.string.capture_error_message_1), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Receives the result of a histogram request that HistogramPage starts. On success, the code
 * copies the "histogram" integer list into the page's histogramData and asks the page to draw it.
 * On failure, it wires the page's load button to a retry listener and shows an alert. The button
 * becomes visible only once that alert is confirmed or dismissed.
 */
package app.metadata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.drink.CheckIn;
import app.drink.CheckInListener;

import com.renbetec.renbetec_mobile.R;

import java.util.ArrayList;
import java.util.List;

public class HistogramDataListener implements CheckInListener {
    @Override
    public void onCheckInLoaded(CheckIn checkIn) {
        //noinspection unchecked
        List<Integer> data = (List<Integer>) checkIn.getData().get("histogram");
        // A fresh list replaces any earlier data, so the adapter's getBarCount and getValue see
        // only this response.
        page.histogramData = new ArrayList<>();
        for(int i = 0; i < data.size(); i++)
            page.histogramData.add(data.get(i));
        page.showHistogram();
    }

    public final RelativeLayout layout;

    public HistogramDataListener(HistogramPage page, RelativeLayout layout) {
        this.page = page;
        this.layout = layout;
    }

    public final HistogramPage page;

    @Override
    public void onCheckInFailed(CheckIn checkIn) {
        final Button loadButton = (Button) layout.findViewById(R.id.histogram_page_load_data_button);
        // The retry listener reuses this object, so a retried request reports back to the same
        // page and layout.
        loadButton.setOnClickListener(new HistogramLoadButtonListener(HistogramDataListener.this, loadButton));

        // The page may be detached by the time the request fails. The retry listener is already
        // attached, but the button is only made visible when the dialog is answered or cancelled.
        if (page.getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(page.getActivity());
        builder.setTitle(R.string.histogram_page_network_fail_title);
        builder.setMessage(R.string.histogram_page_network_fail_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadButton.setVisibility(View.VISIBLE);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadButton.setVisibility(View.VISIBLE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

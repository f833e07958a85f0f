/*
 * Retries a failed histogram load when the load button is tapped.
 */
package app.metadata;

import android.view.View;
import android.widget.Button;

public class HistogramLoadButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        button.setVisibility(View.INVISIBLE);
        // The button is hidden first, then the page's setup runs again. While histogramData is
        // still null, that setup starts a new request.
        dataListener.page.setupHistogram(dataListener.layout);
    }

    public HistogramLoadButtonListener(HistogramDataListener dataListener, Button button) {
        this.dataListener = dataListener;
        this.button = button;
    }

    public final HistogramDataListener dataListener;
    public final Button button;
}

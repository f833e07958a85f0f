/*
 * Fills one results-list row from a Reading. It shows the time in 12- or 24-hour form per the
 * device setting and the BAC text from AxisLabelFormatter, with its last character split into a
 * separate digit view. A detail line is built from the verified flag, the drink count and the
 * photo count.
 */
package app.results.list;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;
import app.drink.Reading;

import util.text.AppLog;

import com.renbetec.renbetec_mobile.R;

import java.text.SimpleDateFormat;

public class ResultsItemView extends RelativeLayout
{
    public TextView detailView;
    public TextView timeView;
    public TextView bacView;
    public TextView bacDigitView;

    public ResultsItemView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resultsprovider_results_list_item, this);

        //set views
        detailView = (TextView) findViewById(R.id.results_item_reading_detail_id);
        timeView = (TextView) findViewById(R.id.results_item_time_id);
        bacView = (TextView) findViewById(R.id.results_item_bac_id);
        bacDigitView = (TextView) findViewById(R.id.results_item_bac_small_digit_id);
    }

    public void setItemData(Reading reading)
    {
        //set reading time
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
        // Follows the device's 24-hour setting. Both patterns use the default locale, so in an
        // English locale 9:05 pm shows as "9:05PM" or "21:05".
        if (DateFormat.is24HourFormat(getContext())) timeFormat = new SimpleDateFormat("HH:mm");
        this.timeView.setText(timeFormat.format(reading.date));
        
        //set bac
        float bac = reading.bac;
        AxisLabelFormatter.BacUnit unit = AxisLabelFormatter.getUnit();
        String s = AxisLabelFormatter.format(bac, unit);
        String digitString = "";
        // Unless the unit is milligrams or the layout lacks the small digit view, the formatted
        // text's final character moves to bacDigitView; a formatted "0.085" would show as "0.08"
        // with "5" beside it. The string needs at least one character here.
        if (unit != AxisLabelFormatter.BacUnit.MILLIGRAMS && bacDigitView != null)
        {
            digitString = s.substring(s.length() - 1);
            s = s.substring(0, s.length() - 1);
        }
        this.bacView.setText(s);
        if (bacDigitView != null) bacDigitView.setText(digitString);

        // Parts are joined with ", " only when text already precedes them. For example, an
        // unverified reading with two drinks and no photos yields "unverified, 2 " followed by the
        // plural drink label.
        String detailString = "";

        //show whether or not verified
        if (!reading.verified) detailString = "unverified";

        //show drink count
        if (reading.drinks != null)
        {
            // A null or empty drink list adds nothing, and photos are handled the same way.
            int drinkCount = reading.drinks.size();
            if (drinkCount > 0)
            {
                if (!detailString.equals("")) detailString = AppLog.concat(detailString, ", ");
                detailString = detailString + drinkCount + " " + getResources().getString(drinkCount == 1 ? R.string.all_bac_drink_label_singular : R.string.all_bac_drink_label_plural);
            }
        }

        //show photo count
        if (reading.photos != null)
        {
            int photoCount = reading.photos.size();
            if (photoCount > 0)
            {
                if (!detailString.equals("")) detailString = AppLog.concat(detailString, ", ");
                detailString = detailString + photoCount + " " + (photoCount == 1 ? getResources().getString(R.string.all_bac_photos_label_singular) : getResources().getString(R.string.all_bac_photos_label_plural));
            }
        }

        //set the detail text
        this.detailView.setText(detailString);
    }
}

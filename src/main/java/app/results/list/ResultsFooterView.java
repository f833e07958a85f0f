/*
 * Footer row for the results list, inflated from its layout. Its single text view tells whether
 * more readings are loading or the list has reached its end.
 */
package app.results.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

public class ResultsFooterView extends RelativeLayout
{
    //INSTANCE VARS

    public TextView titleView;

    //CONSTRUCTOR

    public ResultsFooterView(Context context) {
        super(context);

        // Inflates into this view itself, so findViewById below finds the title within the footer.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resultsprovider_results_list_footer, this);

        //set views
        titleView = (TextView) findViewById(R.id.results_list_footer_title_id);
    }

    //PUBLIC RESULT ITEM METHODS

    public void setItemData(boolean isLoading)
    {
        if (isLoading)
            this.titleView.setText("Loading...");
        else
            this.titleView.setText("No More Readings To Load");
    }
}

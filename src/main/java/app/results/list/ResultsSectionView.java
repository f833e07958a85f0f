/*
 * Section header for the results list, inflated from its layout, holding the day-of-week and date
 * labels and a graph image.
 */
package app.results.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

public class ResultsSectionView extends RelativeLayout
{
    public TextView dayOfWeekView;
    public TextView dateView;
    public ImageView graphImageView;
    public Context context;

    public ResultsSectionView(Context context)
    {
        super(context);
        // Kept so DrinkGraphClickListener can start its activity from this section's context.
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the layout's views as children, so the lookups below
        // search them.
        inflater.inflate(R.layout.resultsprovider_results_list_section, this);

        //set views
        dayOfWeekView = (TextView) findViewById(R.id.results_section_day_of_week_id);
        dateView = (TextView) findViewById(R.id.results_section_date_id);
        graphImageView = (ImageView) findViewById(R.id.results_section_graph_image_id);
    }
}

/*
 * Opens DrinkGraphActivity on click, passing the start and end dates and the tab index as intent
 * extras, and starts it from the section view's stored context.
 */
package app.results.list;

import android.content.Intent;
import android.view.View;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import java.util.Date;

public class DrinkGraphClickListener implements View.OnClickListener
{
    public final ResultsSectionView sectionView;
    public final Date endDate;
    public final Date startDate;
    public final int currentTab;

    public DrinkGraphClickListener(ResultsSectionView sectionView, Date startDate, Date endDate, int currentTab)
    {
        this.sectionView = sectionView;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currentTab = currentTab;
    }

    public void onClick(View v)
    {
        Intent i = new Intent(sectionView.context, DrinkGraphActivity.class);
        // Each Date travels as a Serializable extra; the activity has to read these same keys.
        i.putExtra("startDate", startDate);
        i.putExtra("endDate", endDate);
        i.putExtra("currentTab", currentTab);
        sectionView.context.startActivity(i);
    }
}

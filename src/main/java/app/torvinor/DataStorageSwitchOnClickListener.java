/*
 * Handles a click on the data storage dialog by turning switch1 back on. Every button is handled
 * the same way, because which is never read.
 */
package app.torvinor;

import android.content.DialogInterface;
import android.widget.Switch;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;

public class DataStorageSwitchOnClickListener implements DialogInterface.OnClickListener {

    public final DataStorageActivity activity;
    
    public DataStorageSwitchOnClickListener(DataStorageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Raising suppressListeners around setChecked marks the change as programmatic for any
        // code that checks the flag, and it is cleared right after.
        activity.suppressListeners = true;
        ((Switch) (activity.findViewById(R.id.switch1))).setChecked(true);
        activity.suppressListeners = false;
    }
}

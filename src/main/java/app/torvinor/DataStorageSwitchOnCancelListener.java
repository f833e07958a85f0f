/*
 * Puts switch1 on the data storage screen back on when the dialog is cancelled, so cancelling
 * leaves the switch in its on position.
 */
package app.torvinor;

import android.content.DialogInterface;
import android.widget.Switch;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;

public class DataStorageSwitchOnCancelListener implements DialogInterface.OnCancelListener {

    public final DataStorageActivity activity;

    public DataStorageSwitchOnCancelListener(DataStorageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag stays raised only while setChecked runs, so code that reads it can tell this
        // change did not come from the user.
        activity.suppressListeners = true;
        ((Switch) (activity.findViewById(R.id.switch1))).setChecked(true);
        activity.suppressListeners = false;
    }
}

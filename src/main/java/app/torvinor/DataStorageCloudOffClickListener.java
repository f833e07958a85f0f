package app.torvinor;

import android.content.DialogInterface;

import com.renbetec.renbetec_mobile.activities.DataStorageActivity;

import app.bitmap.SpinnerUtil;
import app.drink.AccountService;
import app.drink.CheckIn;
import app.drink.CheckInListener;

public class DataStorageCloudOffClickListener implements DialogInterface.OnClickListener {

    public final CheckInListener listener;
    public final DataStorageActivity activity;

    public DataStorageCloudOffClickListener(final DataStorageActivity activity, final CheckInListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming turns cloud storage off. The spinner is shown first, then a new check-in
        // built from listener is sent with CLOUD_STORAGE set to false.
        SpinnerUtil.showSpinner(activity.dataStorageView);
        CheckIn offCheckIn = new CheckIn(listener);
        offCheckIn.getData().put("CLOUD_STORAGE", false);
        AccountService.getInstance().turnOffStorage(offCheckIn);
    }
}

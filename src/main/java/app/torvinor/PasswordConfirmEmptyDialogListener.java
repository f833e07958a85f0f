package app.torvinor;

import android.content.DialogInterface;

import com.renbetec.renbetec_mobile.activities.AccountEditActivity;

/**
 * Handles a dialog button click from the account edit screen. Its onClick runs no statements, so a
 * click has no effect beyond what the dialog does itself.
 */
public class PasswordConfirmEmptyDialogListener implements DialogInterface.OnClickListener {

    public PasswordConfirmEmptyDialogListener(AccountEditActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

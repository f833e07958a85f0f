/*
 * Click listener for a dialog button that dismisses the AlertDialog supplied at construction,
 * whichever dialog or button delivered the click.
 */
package app.results.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.results.fragments.AllResultsFragment.AllResultsOwner;

public class DismissDialogListener implements
		DialogInterface.OnClickListener
{
	public final AlertDialog dialog;

	public DismissDialogListener
		(final AllResultsOwner         owner,
		 final AlertDialog errorDialog)
	{
		dialog = errorDialog;
	}

	@Override
	public
	void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}

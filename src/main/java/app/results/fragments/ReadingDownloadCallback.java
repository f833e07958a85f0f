package app.results.fragments;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import app.bitmap.SpinnerUtil;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.Reading;
import app.metadata.ReadingDetailFragment;
import app.results.fragments.AllResultsFragment.AllResultsOwner;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;

/**
 * Handles the download for one reading: success opens its detail fragment, and failure shows the
 * error dialog. The host must be a ResultsProviderActivity for the casts to hold.
 */
public class ReadingDownloadCallback implements CheckInListener
{
	public final AlertDialog        errorDialog;
	public final Reading            reading;
	public final AllResultsOwner    owner;

	@Override
	public
	void onCheckInLoaded(CheckIn checkin) {
		// The screen was left before the download finished: there is nothing to open it on.
		if (owner.getAllResultsFragment().getActivity() == null) return;

		ReadingDetailFragment readingDetailFragment = new ReadingDetailFragment();
		// A reading from the list is an existing one opened for viewing, so closing its detail
		// keeps the action bar.
		reading.isOldReading = true;
		readingDetailFragment.setupWithReading(reading);

		android.app.FragmentManager fragmentManager = owner.getAllResultsFragment()
		                                                   .getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction
				= fragmentManager.beginTransaction();

		// Added to the back stack under the class name, so Back removes the detail view. A screen
		// stopped meanwhile (Home) has saved its state; the detail still opens and shows on return.
		fragmentTransaction.add(R.id.results_provider_container,
		                        readingDetailFragment,
		                        ReadingDetailFragment.class.getSimpleName());
		fragmentTransaction.addToBackStack(ReadingDetailFragment.class.getSimpleName());
		fragmentTransaction.commitAllowingStateLoss();

		ResultsProviderActivity activity
				= (ResultsProviderActivity) owner.getAllResultsFragment().getActivity();
		// The spinner is hidden on both outcomes, but only when the host's parentLayout is set.
		ViewGroup layout = activity.parentLayout;
		if (layout != null)
			SpinnerUtil.hideSpinner(layout);
	}

	@Override
	public
	void onCheckInFailed(CheckIn checkin) {
		if (owner.getAllResultsFragment().getActivity() == null) return;

		// Checked so repeated failures do not show the dialog again while it is open.
		if(!errorDialog.isShowing()) errorDialog.show();
		ResultsProviderActivity activity
				= (ResultsProviderActivity) owner.getAllResultsFragment().getActivity();
		ViewGroup layout = activity.parentLayout;
		if (layout != null)
			SpinnerUtil.hideSpinner(layout);
	}

	public ReadingDownloadCallback
		(final AllResultsOwner         owner,
		 final Reading                 reading,
		 final AlertDialog errorDialog )
	{
		this.owner        = owner;
		this.reading      = reading;
		this.errorDialog  = errorDialog;
	}
};

/*
 * Shows five BAC units in a list with the current one highlighted, and turns a tap into a saved
 * unit preference. The three lists built in onCreate run in parallel by index. The tap handler
 * maps the position to a preference key and, for C8, C6 or unknown devices, to a DeviceUnit sent
 * over the open connection. Some of those choices also raise a MessageDialogFragment warning. With
 * no connection service an error dialog appears instead, though by then the preference has already
 * been saved.
 */
package com.renbetec.renbetec_mobile.activities;

import renveria.scan.RenveriaConnection;
import renveria.scan.RenveriaCallback;
import app.ble.device.DeviceType;
import sdk.model.DeviceUnit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.drink.AxisLabelFormatter;
import app.drink.AxisLabelFormatter.BacUnit;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.UnitsView;

import java.util.ArrayList;

/**
 * Lists the BAC units. Picking one stores it and, on some devices, sends it to the renveria.
 */
public class UnitsActivity extends Activity 
{
	public static class MessageDialogFragment extends DialogFragment 
	{
		public String message;
		public String title;

		// The system recreates the dialog (after a rotation, say) with this constructor and the
		// arguments the other one sets.
		public MessageDialogFragment()
		{
		}

		/**
		 * SuppressLint silences the lint rule against non-default fragment constructors; this one
		 * only fills the arguments bundle.
		 */
		@SuppressLint("ValidFragment")
		public MessageDialogFragment(String message, String title) 
		{
			Bundle args = new Bundle();
			args.putString("message", message);
			args.putString("title", title);
			setArguments(args);
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	        // Title and message are read from the arguments, not from the fields, each time the
	        // dialog is built.
	        message = getArguments().getString("message");
	        title = getArguments().getString("title");
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(message).setTitle(title);
	        
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	        {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        		dialog.dismiss();
	        	}
	        });
	 
	        AlertDialog dialog = builder.create();
	        // A tap outside does not close the dialog; the OK button dismisses it.
	        dialog.setCanceledOnTouchOutside(false);
	        
	        return dialog;
	    }
	}

	public BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			// The row count follows units, and unitNames and unitDescriptions are read at the same
			// index, so all three lists must stay the same length.
			return units.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup container) 
		{
			// A fresh row is inflated on every call; the highlight below only sets colours and
			// never resets them, so a reused row would keep them.
			view = View.inflate(getApplicationContext(), R.layout.list_cell_unit, null);
			
			TextView primaryTextView = (TextView)view.findViewById(R.id.primary_text_view_id);
			TextView secondaryTextView = (TextView)view.findViewById(R.id.secondary_text_view_id);
			
			primaryTextView.setText(unitNames.get(index));
			secondaryTextView.setText(unitDescriptions.get(index));
			
			// Highlights whichever unit AxisLabelFormatter reports as current, so the marked row
			// changes only when the list is redrawn.
			if(units.get(index) == AxisLabelFormatter.getUnit())
			{
				view.setBackgroundResource(R.color.BACSky);
				primaryTextView.setTextColor(getResources().getColor(R.color.BACWhite));
				secondaryTextView.setTextColor(getResources().getColor(R.color.BACWhite));
			}
			
			return view;
		}
	};
	
	public UnitsView unitsView;
	public ListView listView;
	public ArrayList<String> unitNames, unitDescriptions;
	public ArrayList<AxisLabelFormatter.BacUnit> units;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		unitsView = (UnitsView)View.inflate(this, R.layout.activity_units, null);
		
		setContentView(unitsView);
		
		unitNames = new ArrayList<String>(5);
		unitNames.add(getString(R.string.unit_bac));
		unitNames.add(getString(R.string.unit_mgL));
		unitNames.add(getString(R.string.unit_permille));
		unitNames.add(getString(R.string.unit_permille_by_mass));
		unitNames.add(getString(R.string.unit_milligrams));
		
		unitDescriptions = new ArrayList<String>(5);
		unitDescriptions.add(getString(R.string.def_bac));
		unitDescriptions.add(getString(R.string.def_brAC));
		unitDescriptions.add(getString(R.string.def_permille));
		unitDescriptions.add(getString(R.string.def_permille_by_mass));
		unitDescriptions.add(getString(R.string.def_milligrams));
		
		// The order here matches the names and descriptions above, and it also drives
		// DeviceUnit.values()[position] in the click handler.
		units = new ArrayList<AxisLabelFormatter.BacUnit>(5);
		units.add(BacUnit.BAC);
		units.add(BacUnit.MILLIGRAMS_PER_LITER);
		units.add(BacUnit.PERMILLE);
		units.add(BacUnit.PERMILLE_BY_MASS);
		units.add(BacUnit.MILLIGRAMS);
		
		listView = (ListView)findViewById(R.id.units_list_view_id);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				String unitValue = null;

				// Each unit maps to the key string stored under UNITS_KEY; for example, PERMILLE
				// becomes kPERMILE.
				switch (units.get(position)) {
					case BAC: unitValue = "kBAC"; break;
					case MILLIGRAMS_PER_LITER: unitValue = "kMILLIGRAMS_PER_LITER"; break;
					case PERMILLE: unitValue = "kPERMILE"; break;
					case PERMILLE_BY_MASS: unitValue = "kPERMILLE_BY_MASS"; break;
					case MILLIGRAMS: unitValue = "kMILLIGRAMS"; break;
				}
				
				// The choice is saved before any connection check, so it is kept even when the
				// error dialog shows.
				Preferences.getInstance().setString("UNITS_KEY", unitValue);
				
				RenveriaConnection bleService = ConnectionState.getInstance().bluetoothService;
				if (bleService != null) {
					DeviceType deviceType = bleService.deviceType;

					// Only these device types get the unit sent and the warnings; for any other
					// type the preference is saved and the list redrawn.
					if (deviceType == DeviceType.RenbeTecDeviceType_C8 || deviceType == DeviceType.RenbeTecDeviceType_C6 || deviceType == DeviceType.RenbeTecDeviceType_UNKNOWN) {

						// The list position indexes DeviceUnit directly, so position 0, BAC, sends
						// DeviceUnit's first constant.
						DeviceUnit newUnit = DeviceUnit.values()[position];

						// Settings go to the device only while it is connected and a callback is
						// set; otherwise only the preference changes.
						if (bleService.isConnected()) {
							RenveriaCallback bleCallback = bleService.renveriaCallback;
							if (bleCallback != null) {
								bleCallback.applySettings(newUnit);
							}
						}

						if (units.get(position) == BacUnit.PERMILLE_BY_MASS
								|| units.get(position) == BacUnit.MILLIGRAMS
								|| units.get(position) == BacUnit.PERMILLE) {

							Boolean isC6OrUnknown = (deviceType == DeviceType.RenbeTecDeviceType_C6
									|| deviceType == DeviceType.RenbeTecDeviceType_UNKNOWN);
							// A missing extra reads as 0, which is below the threshold, so a C6 or
							// unknown device then gets the permille warning.
							long firmwareVersion = getIntent().getLongExtra("firmwareVersion", 0);

							MessageDialogFragment dialog;

							// For example, permille on a C6 with firmware 0 shows the permille
							// dialog, while on a C8, or on a C6 at or above 1909190004, no dialog
							// appears.
							if (units.get(position) == BacUnit.PERMILLE && isC6OrUnknown && firmwareVersion < 1909190004) {
								dialog = new MessageDialogFragment(getResources().getString(R.string.c6_permille_standalone_unit_not_supported_body),
										getResources().getString(R.string.c6_c8_standalone_unit_not_supported_title));
								dialog.show(getFragmentManager().beginTransaction(), "");
							} else if (units.get(position) == BacUnit.PERMILLE) {
								// No warning for permille here
								adapter.notifyDataSetChanged();
								return;
							} else {
								// Builds a readable name from whatever AxisLabelFormatter.getUnit
								// returns now; for example, MILLIGRAMS_PER_LITER becomes
								// milligrams per liter, then Milligrams per liter.
								String bacUnitString = AxisLabelFormatter.getUnit().toString().toLowerCase().replaceAll("_", " ");
								bacUnitString = bacUnitString.subSequence(0, 1).toString().toUpperCase() + bacUnitString.substring(1);
								String message = bacUnitString + " "
									+ getResources().getString(R.string.c6_c8_standalone_unit_not_supported_body);
								String title = getResources().getString(R.string.c6_c8_standalone_unit_not_supported_title);
								dialog = new MessageDialogFragment(message, title);
								dialog.show(getFragmentManager().beginTransaction(), "");
							}
						}
					}
					// Redraws the rows so the highlight moves to the unit now reported as current.
					adapter.notifyDataSetChanged();
				} else {
					// Shown when ConnectionState holds no service; in that case the list is not
					// redrawn and the unit is not sent.
					AlertDialog.Builder builder = new AlertDialog.Builder(UnitsActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Both bluetooth and GPS need to be turned on to select unit measurement.");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			}
		});
	}
}

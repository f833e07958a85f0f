/*
 * Shows and edits the metadata of the current reading kept in the ConnectionState singleton:
 * whether it is shared as mine or with friends, its drinks, its note, its photos and its location
 * on a small map. Buttons start sub-activities with startActivityForResult, and onActivityResult
 * writes what they return into that shared reading before calling refreshView to redraw. Photos
 * live in two index-aligned lists, photoPaths for files on disk and reading.photos for PhotoItem
 * objects, and the code that adds or removes photos edits both together. Location comes from a
 * GoogleApiClient that is connected in onStart and disconnected in onStop. Updates flow through
 * lastLocation into updateMapCamera, which writes the position back to the reading. Deleting a
 * photo that is already on the server runs through a CheckIn whose result arrives in
 * onCheckInLoaded or onCheckInFailed.
 */
package app.metadata;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.torvinor.ImageGridFragment;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;
import app.drink.PhotoItem;
import app.drink.Preferences;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.bitmap.BitmapDecoder;
import app.bitmap.SpinnerUtil;
import util.text.AppLog;
import com.facebook.Session;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;
import com.renbetec.renbetec_mobile.activities.EditDrinkActivity;
import com.renbetec.renbetec_mobile.activities.EditNoteActivity;
import com.renbetec.renbetec_mobile.activities.ImageDetailActivity;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.renbetec.renbetec_mobile.models.Drink;
import com.renbetec.renbetec_mobile.views.AutoResizeTextButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MetadataPageFragment extends Fragment implements
        Refreshable, CheckInListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Dialog offering to open the system location settings. Either button stores a preference
     * flag, and onConnected reads that flag to decide whether to show the dialog again, so it is
     * shown at most until the user answers once.
     */
    public static class LocationSettingsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
            builder.setTitle(R.string.location_services_disabled_title);
            builder.setMessage(R.string.location_services_disabled_message);

            builder.setPositiveButton(R.string.location_services_disabled_positive_button,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // The intent starts as ACTION_MAIN, and setAction then replaces that action
                    // with the location settings action. FLAG_ACTIVITY_NEW_TASK lets the settings
                    // screen start as its own task.
                    final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    // The key is String.valueOf of the resource id, so it is the id's decimal
                    // digits and not the string's text. onConnected reads the same expression, so
                    // both places must stay the same.
                    PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context)
                            .edit().putBoolean(String.valueOf(R.string.location_services_shared_preferences_key), true).commit();

                    // The dialog is dismissed before the settings screen starts, so it is no
                    // longer showing when the user comes back.
                    LocationSettingsDialog.this.dismiss();

                    LocationSettingsDialog.this.startActivity(intent);
                }
            });
            // Declining also sets the flag, so a "no" stops the dialog from appearing on later
            // connections just as a "yes" does.
            builder.setNegativeButton(R.string.location_services_disabled_negative_button,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context)
                            .edit().putBoolean(String.valueOf(R.string.location_services_shared_preferences_key), true).commit();
                    LocationSettingsDialog.this.dismiss();
                }
            });

            return builder.create();
        }
    }

    public static final String TAG = MetadataPageFragment.class.getSimpleName();


    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. The Play services
     * callbacks then drive onConnected.
     */
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    /**
     * Set either from a saved reading's location in onConnected or from live updates in
     * onLocationChanged. updateMapCamera reads it and ignores a null value.
     */
    public Location lastLocation;
    public RelativeLayout rootView;
    /**
     * Target file given to the camera app. launchCamera sets it before starting the capture, and
     * onActivityResult reads it when the capture returns. It is kept in the saved state so it
     * survives the fragment being recreated while the camera is open.
     */
    public File photoFile;
    /**
     * Paths that line up index by index with reading.photos. It stays null until onCreate restores
     * it or refreshView rebuilds it from cached bitmaps, and the photo grid shows this list.
     */
    public ArrayList<String> photoPaths;
    public MapFragment mapFragment;
    public ImageGridFragment photoGridFragment;
    public Button editDrinkButton;

    /**
     * Success callback for a server-side photo deletion started in the 7315 branch of
     * onActivityResult. The CheckIn data carries the PhotoItem and its path under the two keys
     * read below, and removing them keeps photoPaths and reading.photos aligned.
     */
    @Override
    public void onCheckInLoaded(CheckIn checkIn) {
        if (rootView != null)
            SpinnerUtil.hideSpinner(rootView);
        String path = (String) checkIn.getData().get("photoPathToDelete");
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // Removal is by string value, so it drops the first entry equal to the deleted path.
        photoPaths.remove(path);
        PhotoItem photo = (PhotoItem) checkIn.getData().get("photoToDelete");
        ConnectionState.getInstance().reading.photos.remove(photo);
        // photoPaths may have been replaced by a new list in onActivityResult, so the grid is
        // pointed at the current list again before it is notified.
        photoGridFragment.imagePaths = photoPaths;
        if (photoGridFragment.adapter != null) {
            photoGridFragment.adapter.notifyDataSetChanged();
        }
    }


    /**
     * Chooses the next free index among the photos already on disk for this reading, names a new
     * file with it, and starts the camera with that file as its output. The result comes back to
     * onActivityResult under request code 2826.
     */
    public final void launchCamera() {
        File picturesLocation = getPhotoDirectory();
        String[] pictures = picturesLocation.list();
        int index = 0;
        if (pictures != null) {
            for (String picture : pictures) {
                Reading reading = ConnectionState.getInstance().reading;
                // A file counts only when its name has the photo suffix and also contains the
                // current reading's date string.
                if (picture.contains("RENBETEC_PHOTO.jpg") && picture.contains(reading.date.toString())) {
                    // Reads the single character after the leading underscore as a digit. For
                    // "_2_…" the count is 2, and with index 0 so far it becomes max(0, 2) + 1 = 3.
                    int count = picture.charAt(1) - '0';
                    index = Math.max(index, count) + 1;
                }
            }
        }
        // Name shape: "_<index>_<Date.toString()>_RENBETEC_PHOTO.jpg", for example
        // "_0_…_RENBETEC_PHOTO.jpg" when no earlier photo is found.
        String fileName =  "_" + index
                + "_" + new Date()
                + "_RENBETEC_PHOTO.jpg";
        File file = new File(getPhotoDirectory(), fileName);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }

        // Stored before the camera starts so onActivityResult knows which file to add when the
        // capture returns.
        photoFile = file;
        startActivityForResult(intent, 2826);
    }

    /**
     * Asks for external storage read and write permission when it is missing, and otherwise starts
     * the camera straight away. A request made here with code 1 continues in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsAndCapture() {
        //request permissions the first time you need them
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(ConnectionState.getInstance().context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.
                    checkSelfPermission(ConnectionState.getInstance().context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        } else {
            launchCamera();
        }
    }


    /**
     * Wires the photo grid's taps. Positions below the number of photos open the detail view, and
     * any later position starts a capture. With 3 photos, positions 0 to 2 open the detail view
     * and position 3 captures.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoGridFragment.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (position < ConnectionState.getInstance().reading.photos.size()) {
                    MetadataPageFragment.this.openPhotoDetail(id);
                } else {
                    requestPermissionsAndCapture();
                }
            }
        };

        // The listener is also kept in the grid fragment's field, and it is attached here directly
        // when the grid view already exists.
        if (photoGridFragment.gridView != null) {
            photoGridFragment.gridView.setOnItemClickListener(photoGridFragment.itemClickListener);
        }

        // Logs an analytics "visit" event whose only parameter is the view's toString.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", params);

    }

    /**
     * Opens the full-size viewer at the tapped index and passes the whole path list. The viewer
     * returns the paths it kept under the same key, and the 7315 branch of onActivityResult
     * compares them.
     */
    public void openPhotoDetail(long id) {

        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
        intent.putExtra("extra_image", (int) id);
        intent.putExtra("extra_photos", photoPaths);
        startActivityForResult(intent, 7315);
    }

    /**
     * Dispatches on the request code that each launcher used. A branch that does not return early
     * falls through to refreshView, and so does a code with no branch here, such as 9000 from
     * onConnectionFailed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed first to the active Facebook Session, whatever its request code.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);

        Reading reading = ConnectionState.getInstance().reading;
        // Camera result: the new file is appended, and the whole photo list is then rebuilt from
        // disk.
        if (requestCode == 2826) {

            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Before the new file is read, it is touched through the content resolver: from N on
            // by opening and closing a read descriptor, and on older versions by a change
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    getActivity().getContentResolver().openFileDescriptor(Uri.fromFile(photoFile), "r").close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                getActivity().getContentResolver().notifyChange(Uri.fromFile(photoFile), null);
            }
            // pathList is the same object as photoPaths, so the add below changes the field
            // itself. titleList gets null for the new photo because it has no server URL yet,
            // which keeps the two lists the same length.
            ArrayList<String> pathList = photoPaths;
            ArrayList<String> titleList = collectPhotoUrls(reading);
            pathList.add(photoFile.getAbsolutePath());
            titleList.add(null);
            ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();

            // Every photo is rebuilt from disk, not just the new one. The whole list is then
            // replaced below.
            for (int i = 0; i < pathList.size(); i++) {
                String path = pathList.get(i);
                String title = titleList.get(i);
                // A null path becomes "" and yields an empty PhotoItem, so the positions in
                // photoList still match those in pathList.
                if (path != null) {
                    // Map the emulated storage prefix onto the external storage directory.
                    path = path.replace("/storage/emulated/0", Environment.getExternalStorageDirectory().getPath());
                } else {
                    path = "";
                }
                if (path != "") {
                    // Maps the EXIF orientation to degrees. Any other value, including flipped
                    // images, keeps 0, and so does an EXIF read failure.
                    int rotationValue = 0;
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                            rotationValue = 180;
                        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                            rotationValue = 90;
                        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                            rotationValue = 270;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Decodes a downsampled bitmap and then redraws it through a rotation matrix.
                    // With filtering on, for example, a ROTATE_90 photo comes out turned upright.
                    Bitmap image = BitmapDecoder.decodeSampledBitmap(path, 400, 600, null);
                    Matrix m = new Matrix();
                    m.postRotate(rotationValue);
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                    // The server URL is carried across, so photos that were already saved keep it
                    // after the rebuild.
                    PhotoItem item = new PhotoItem(title, image);
                    photoList.add(item);
                } else {
                    photoList.add(new PhotoItem(null, null));
                    Log.w("MetadataPageFragment", "Could not get image path for an image to be uploaded. May have been unable to get phone storage.");
                }
            }
            // The rebuilt list replaces reading.photos as a whole. Its order matches photoPaths.
            reading.photos = photoList;


        } else  if (requestCode == 3892) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }

            //result is a new Drink; add it to the current Reading.drinkList
            Bundle b = data.getExtras();
            Drink drink = b.getParcelable("TorviNorActivity.returnDrink");
            if (drink != null) {
                reading.drinks.add(drink);
            }
        } else if (requestCode == 6431) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            //returned list is new reading.drinkList
            ArrayList<Drink> returnDrinkList = data.getParcelableArrayListExtra("EditDrinkActivity.drinkList");
            if (returnDrinkList != null && returnDrinkList.size() != 0) {
                reading.drinks = returnDrinkList;
            } else {
                reading.drinks.clear();
            }
        } else if (requestCode == 3617) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
             reading.note = data.getStringExtra("EditNote.return");
        } else if (requestCode == 7315) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            //create list of all the photos to remove, remove from ConnectionState.photos
            ArrayList<String> returnPathList = data.getStringArrayListExtra("extra_photos");

            // Equal sizes mean the viewer removed nothing. Returning here also skips refreshView.
            if (returnPathList.size() == photoPaths.size()) {
                return;
            }
            ArrayList<PhotoItem> updatedPhotoList = new ArrayList<PhotoItem>();
            ArrayList<String> updatedPathList = new ArrayList<String>();
            // i steps through photoPaths in time with reading.photos, which depends on the two
            // lists staying aligned.
            int i = 0;
            for (PhotoItem item : reading.photos) {
                String path = photoPaths.get(i++);
                // A path missing from the returned list was deleted in the viewer.
                if (!returnPathList.contains(path)) {
                    String title = item.url;
                    // A non-null title means the photo is already on the server. Its deletion is
                    // asynchronous, so the item falls through and stays in both lists until
                    // onCheckInLoaded removes it.
                    if (title != null) {
                        //item already saved to the server; delete it
                        //on checkin, remove from this.photoPaths, ConnectionState.photos, and update grid view
                        CheckIn checkIn = new CheckIn(this);
                        Hashtable<String,Object> extra = new Hashtable<String, Object>();
                        extra.put("photoToDelete", item);
                        extra.put("photoPathToDelete", path);
                        checkIn.data = extra;
                        // Asks the server to delete the photo by its URL. The spinner stays up
                        // until onCheckInLoaded or onCheckInFailed hides it.
                        ReadingApi.getInstance().deleteReading(title, checkIn);
                        SpinnerUtil.showSpinner(rootView);
                    } else {
                        //item has not been saved remove its file now
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        // continue skips the two adds below, so an unsaved photo leaves both lists
                        // at once.
                        continue;
                    }
                }
                updatedPhotoList.add(item);
                updatedPathList.add(path);
            }
            //update the photoPaths array and ConnectionState.photos
            photoPaths = updatedPathList;
            reading.photos = updatedPhotoList;
        }
        refreshView();
    }

    /**
     * Redraws the page from the shared reading and does nothing until the view exists and a
     * reading is set. It updates the map, the sharing radio buttons, the photo grid, the drink
     * count, the note button and the storage overlay.
     */
    @SuppressLint("StringFormatInvalid")
    public final void refreshView() {
        Reading reading =  ConnectionState.getInstance().reading;
        if (rootView == null || reading == null) {
            return;
        }
        updateMapCamera();
        RadioButton mine = ((RadioButton) rootView.findViewById(R.id.metadata_page_mine_radio_button));
        RadioButton friends = ((RadioButton) rootView.findViewById(R.id.metadata_page_friends_radio_button));
        if (reading.mine)
        {
            mine.setChecked(true);
            friends.setChecked(false);
        }
        else
        {
            mine.setChecked(false);
            friends.setChecked(true);
        }
        // Load from cacheDir if we have not already loaded them
        if (photoPaths == null) {
            photoPaths = new ArrayList<String>(reading.photos.size());
            for (PhotoItem item : reading.photos) {
                String path = savePhotoToCache(item.image);
                photoPaths.add(path);
            }

        }
        photoGridFragment.imagePaths = photoPaths;
        if (photoGridFragment.adapter != null) {
            photoGridFragment.adapter.notifyDataSetChanged();
        }
        String drinkString;
        // Exactly one drink uses the singular string. Any other count, 0 included, goes through
        // the format string.
        if (reading.drinks.size() == 1) {
            drinkString = getResources().getString(R.string.metadata_one_drink);
        } else {
            drinkString = String.format(getResources().getString(R.string.metadata_drinks_format), reading.drinks.size());
        }
        editDrinkButton.setText(drinkString);
        Button editNoteButton = ((Button) rootView.findViewById(R.id.metadata_page_edit_note_button));
        // The note is coloured by spanning the last note.length() + 2 characters of the formatted
        // text. For a 20-character hint and a 5-character note, the span runs from 13 to 20.
        if (reading.note.length() > 0) {
            String placeholder = getResources().getString(R.string.metadata_note_button_format);
            String hint = String.format(placeholder, reading.note);
            SpannableString spannable = new SpannableString(hint);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.BACSky)), hint.length() - reading.note.length() - 2, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editNoteButton.setText(spannable);
        } else {
            String hint = getResources().getString(R.string.metadata_note_button_initial);
            editNoteButton.setText(hint);
        }
        Preferences preferences = Preferences.getInstance();
        // Turning on the CLOUD_SHARING preference hides the store-data overlay, and turning it off
        // shows the overlay.
        boolean cloudAccess = preferences.getBoolean("CLOUD_SHARING");
        RelativeLayout storeView = (RelativeLayout)rootView.findViewById(R.id.metadata_page_store_data_overlay);
        if (cloudAccess) {
            storeView.setVisibility(View.GONE);
        }
        else {
            storeView.setVisibility(View.VISIBLE);
        }
        rootView.bringToFront();
    }

    /**
     * Child index 0 in the radio group means mine, and any other index clears mine.
     */
    public void onSharingToggled(RadioButton radioButton){
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        int index = radioGroup.indexOfChild(radioButton);
        ConnectionState.getInstance().reading.mine = (index == 0);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a new temporary cache file whose name starts
     * with "photo" and ends in the default ".tmp" suffix. It returns the file's absolute path, or
     * null when any step throws.
     */
    public static String savePhotoToCache(Bitmap bitmap) {
        Context context = ConnectionState.getInstance().context;
        File cacheDir = context.getCacheDir();
        String fileName = null;
        try {
            File outputFile = File.createTempFile("photo", null, cacheDir);
            fileName = outputFile.getAbsolutePath();
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;

    }


    /**
     * Returns each photo's URL, the one the server gave it, in list order, with null for photos
     * not yet saved.
     */
    public static ArrayList<String> collectPhotoUrls(Reading reading) {

        // The result has one entry per photo in reading.photos order, so onActivityResult can
        // index it alongside photoPaths.
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem item : reading.photos) {
            paths.add(item.url);
        }
        return paths;
    }

    /**
     * Refreshable hook; it simply redraws the page.
     */
    @Override
    public void refresh() {
        refreshView();
    }

    /**
     * Decides where the map's position comes from. A saved reading uses its stored location and
     * asks for no updates. A reading marked to skip location asks for nothing. Otherwise live
     * updates are requested, after the settings dialog is offered when needed.
     */
    @Override
    public void onConnected(Bundle bundle) {

        boolean selectedPriorLocationServiceDialog;
        Reading reading = ConnectionState.getInstance().reading;
        if(reading == null){
            return;
        }
        // if this is a saved reading, get the coordinates from that saved reading
        if (reading.saved != null)
        {
            AppLog.message("reading saved previously, Latitude / Longitude - ")
                    .append(reading.location.getLatitude()).append(" / ")
                    .append(reading.location.getLongitude()).toString();

            // Uses the saved coordinates and returns before any updates are requested, so the map
            // stays at the stored point.
            lastLocation = reading.location;

            updateMapCamera();
            return;
        }
        else if (reading.skipLocation) {
            return;
        }

        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
            selectedPriorLocationServiceDialog = sharedPreferences.getBoolean(String.valueOf(R.string.location_services_shared_preferences_key), false);
        }

        // The dialog appears only while no location is known and the user has not answered it
        // before. An earlier popup with the same tag is removed first, so two copies are never
        // stacked.
        if ((lastLocation == null) && (!selectedPriorLocationServiceDialog)) {

            //dialog box to select if they would like to turn on Location Services.
            FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
            Fragment previousPopup = getFragmentManager().findFragmentByTag("RenbeTecDialog");
            if (previousPopup != null) {
                dialogTransaction.remove(previousPopup);
            }
            dialogTransaction.addToBackStack("RenbeTecDialog");
            DialogFragment dialogFragment = new LocationSettingsDialog();
            dialogFragment.show(dialogTransaction, "RenbeTecDialog");
        }

        // Updates are requested even while the dialog is showing, at high accuracy every 1000 ms,
        // and they arrive in onLocationChanged.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Keeps the pending camera file and the loaded paths, which onCreate reads back under the same
     * keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) { //save photoFile path
            outState.putString("photofile", photoFile.toString());
        }


        //save loaded photo paths
        if (photoPaths != null) {
            outState.putSerializable("imagepaths", photoPaths);
        }
    }

    /**
     * Starts the camera when the first entry of grantResults is granted. Any other outcome does
     * nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(ConnectionState.getInstance().context, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Live positions are applied only when there is no reading or the reading is not saved, so a
     * saved reading's stored location is not overwritten.
     */
    @Override
    public void onLocationChanged(Location location) {
        Reading reading = ConnectionState.getInstance().reading;
        if (reading == null || reading.saved == null) {
            lastLocation = location;
            updateMapCamera();

        }

    }

    /**
     * When Play services offers a resolution, it is started with request code 9000. Failures
     * without one are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the location client and restores the camera file and the path list from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build location services client
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photofile");
            if (path != null) {
                photoFile = new File(path);
            } else {
                photoFile = null;
            }
            try {
                // If reading the path list throws, photoPaths stays null and refreshView later
                // rebuilds it from the cached bitmaps.
                photoPaths = ((ArrayList<String>)savedInstanceState.getSerializable("imagepaths"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the layout, wires the sharing buttons and the action buttons, and adds the map and
     * photo grid fragments. refreshView runs last because it needs editDrinkButton to be assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_metadata_result_page, container, false);
        // hook sharing switch
        RadioButton mine = ((RadioButton) rootView.findViewById(R.id.metadata_page_mine_radio_button));
        mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                onSharingToggled(radioButton);
            }

        });
        RadioButton friends = ((RadioButton) rootView.findViewById(R.id.metadata_page_friends_radio_button));
        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                onSharingToggled(radioButton);
            }

        });

        // static map: compass, gestures and zoom controls are disabled
        GoogleMapOptions options = new GoogleMapOptions();
        options.compassEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scrollGesturesEnabled(false);
        options.tiltGesturesEnabled(false);
        options.zoomControlsEnabled(false);
        options.zoomGesturesEnabled(false);
        mapFragment = MapFragment .newInstance(options);
        FragmentTransaction mapTransaction = getChildFragmentManager().beginTransaction();
        mapTransaction.replace(R.id.metadata_page_map_placeholder, mapFragment);
        mapTransaction.commit();

        // ImageGridFragment is added through the activity's support manager, so the host must be a
        // FragmentActivity. If the cast fails, photoGridFragment stays null.
        try {
            FragmentActivity activity = (FragmentActivity) getActivity();

            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();

            android.support.v4.app.FragmentTransaction gridTransaction = fm.beginTransaction();
            photoGridFragment = new ImageGridFragment();
            gridTransaction.replace(R.id.metadata_page_photo_grid_placeholder, photoGridFragment);
            gridTransaction.commit();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        
        editDrinkButton = ((Button)rootView.findViewById(R.id.metadata_page_edit_drink_button));
        editDrinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditDrinkActivity.class);
                // Creates the drink list when it is missing, so the 6431 result branch can call
                // clear() on it.
                Reading reading = ConnectionState.getInstance().reading;
                if (reading.drinks == null) {
                    reading.drinks = new ArrayList<Drink>();
                }
                startActivityForResult(intent, 6431);
            }
        });
        ((ImageButton)rootView.findViewById(R.id.metadata_page_add_drink_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TorviNorActivity.class);
                // This screen returns a single new drink, which is handled in the 3892 branch.
                startActivityForResult(intent, 3892);
            }
        });
        ((Button)rootView.findViewById(R.id.metadata_page_edit_note_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reading reading = ConnectionState.getInstance().reading;
                Intent intent = new Intent(getActivity(), EditNoteActivity.class);
                // Passes the current note in so the note screen can start from it.
                intent.putExtra("note", reading.note);
                startActivityForResult(intent, 3617);
            }
        });
        ((AutoResizeTextButton)rootView.findViewById(R.id.metadata_page_store_data_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so nothing on this page changes until a later refresh.
                Intent intent = new Intent(getActivity(), DataStorageActivity.class);
                startActivity( intent );
            }
        });



        // Fills the page from the current reading before the view is returned.
        refreshView();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redraws on every resume, so changes made elsewhere to the shared reading show up.
        refreshView();
    }

    /**
     * Waits for the map and, once a location is known, centres on it at zoom 14.5. A marker is
     * added only when latitude and longitude are both non-zero. The position is also copied into
     * the reading.
     */
    public final void updateMapCamera(){
        mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        if (googleMap == null || lastLocation == null) {
                                            return;
                                        }
                                        LatLng pos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 14.5f));


                                        // only place a marker for a non-zero position
                                        if (pos.latitude != 0 && pos.longitude != 0) {
                                            // Clears the no-location text, which is looked up in
                                            // the activity's view tree.
                                            TextView textView = (TextView)(getActivity().findViewById(R.id.metadata_page_no_location));
                                            if (textView != null) {
                                                textView.setText("");
                                            }

                                            refreshMapMarker(lastLocation);
                                        }

                                        // Stores the shown position on the reading, so a later
                                        // save keeps the location displayed here.
                                        ConnectionState.getInstance().reading.location = lastLocation;
                                    }
                                }
        );
    }

    /**
     * Replaces any markers with a single dot at the given location, and does nothing for null.
     */
    public final void refreshMapMarker(Location location)
    {
        if (location == null)
        {
            return;
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                if(googleMap != null)
                {
                    // clear marker(s)
                    googleMap.clear();

                    // scale dot icon dimensions
                    Resources resources = getResources();
                    float dotWidthDp = 15;
                    float dotHeightDp = 15;
                    // Converts 15 dp to pixels for the screen density. At density 2.0 this gives
                    // 30 px.
                    int dotWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotWidthDp, resources.getDisplayMetrics());
                    int dotHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotHeightDp, resources.getDisplayMetrics());

                    // create dot icon
                    Drawable drawable = getResources().getDrawable(R.drawable.bac_location_dot);
                    // The cast requires the drawable resource to be a bitmap.
                    BitmapDrawable drawableAsBitmap = (BitmapDrawable) drawable;
                    Bitmap bitmap = drawableAsBitmap.getBitmap();
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, dotWidthPx, dotHeightPx, false);

                    // add current marker
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The 0.5, 0.5 anchor centres the dot on the position instead of placing its
                    // bottom edge there.
                    googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(resized)).anchor(0.5f, 0.5f));
                }
            }
        });
    }

    /**
     * Returns a folder under the public Pictures directory and creates it first when it does not
     * exist. launchCamera both lists this folder and writes new photos into it.
     */
    public final File getPhotoDirectory() {
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), "RenbeTec");
        if (! dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which sets up the location source for this start.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        // Ends the location updates; onStart connects again and onConnected asks for them anew.
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Failure callback for a server photo deletion. The photo stays in both lists because only
     * onCheckInLoaded removes it, and the spinner is hidden before the error dialog is shown.
     */
    @Override
    public void onCheckInFailed(CheckIn checkIn) {
        if (rootView != null)
            SpinnerUtil.hideSpinner(rootView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.metadata_delete_fail_photo_title);
        builder.setMessage(R.string.metadata_delete_fail_photo_message);

        // The OK button only closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

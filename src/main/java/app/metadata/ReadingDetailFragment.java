/*
 * Shows one reading in a four-page ViewPager, keeps it in ConnectionState.reading so a re-created
 * fragment picks it up, and saves it to the server on demand. The constructor chooses the reading
 * object; onCreate overwrites its fields from the saved bundle, and onSaveInstanceState writes
 * them back under the same keys. The Google API client connects in onStart, and onConnected then
 * starts location updates for unsaved new readings and may show LocationSettingsDialog, while
 * onLocationChanged stores fixes until the reading has a slug. saveReading posts or updates the
 * reading, fills id, slug and photo URLs from the response, then runs an optional chained CheckIn
 * and may discard the reading. On the last page the share menu items chain such a save before
 * building a share chooser or opening ShareFragment.
 */
package app.metadata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.bitmap.SpinnerUtil;
import app.drink.AxisLabelFormatter;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;
import app.drink.PhotoItem;
import app.drink.Preferences;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.share.facebook.ShareFragment;
import renveria.scan.RenveriaConnection;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;
import com.renbetec.renbetec_mobile.main.HomeActivity;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one reading across four pager pages, fetches a location for new readings, and saves to the
 * server when cloud sharing is on. The reading is shared with other screens through
 * ConnectionState.reading.
 */
public class ReadingDetailFragment extends Fragment
  implements LocationListener,
             GoogleApiClient.ConnectionCallbacks,
             GoogleApiClient.OnConnectionFailedListener {

  public static final String TAG = ReadingDetailFragment.class.getSimpleName();

  /**
   * Page fragments by pager position; instantiateItem replaces entries with the instances the
   * fragment manager actually holds.
   */
  public ArrayList<Refreshable> tabFragments;
  public Reading reading;
  public RelativeLayout contentLayout;
  public CirclePageIndicator pageIndicator;
  public int currentPage;
  public String deviceId;

  public LocationRequest locationRequest;
  public Location lastLocation;
  public GoogleApiClient googleApiClient;


  /**
   * Reuses ConnectionState.reading when one is set, so a re-created fragment keeps editing
   * the same reading. Otherwise it starts a new one, marked mine unless in guest mode.
   */
  @SuppressWarnings("unchecked")
  @SuppressLint("SimpleDateFormat")
  public ReadingDetailFragment() {
    // Runs on every instantiation, including the system re-creating the fragment, so reusing the
    // shared reading is what carries it across rotation.
    final ConnectionState connectionState = ConnectionState.getInstance();

    if (connectionState.reading != null)
      reading = connectionState.reading;
    else {
      reading = new Reading();
      reading.mine = !connectionState.guestMode;
    }

    reading.verified = true;  /* !! Default verified (waited 15 min) to true */

    // The order is relied on elsewhere: setMyBac casts entry 0 to MainResultPage, and
    // onCreateOptionsMenu adds the share items only when currentPage is 3, the
    // MetadataPageFragment.
    final int numTabs = 4;
    tabFragments = new ArrayList<>(numTabs);
    tabFragments.add(new MainResultPage());
    tabFragments.add(new FlavorTextPage());
    tabFragments.add(new HistogramPage());
    tabFragments.add(new MetadataPageFragment());

  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Create an instance of GoogleAPIClient.
    googleApiClient = new GoogleApiClient.Builder(getActivity())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

    // A null bundle means a first start, and the reading from the constructor is used as is;
    // otherwise every saved field replaces the value on the shared object.
    if (savedInstanceState != null) {
      // Mark the HomeActivity as showing results
      try { ((HomeActivity)getActivity()).inResults = true; } catch (ClassCastException ignored){}

      // Each key read here must match the key written in onSaveInstanceState, spelling included,
      // or the field comes back as the bundle's default.
      reading.id = savedInstanceState.getInt("readingid");
      reading.bac = savedInstanceState.getFloat("mybac");
      reading.bacGuess = savedInstanceState.getFloat("mybacguess");
      reading.drinks = savedInstanceState.getParcelableArrayList("drinks");
      reading.note = savedInstanceState.getString("note");
      reading.mine = savedInstanceState.getBoolean("mine");
      reading.verified = savedInstanceState.getBoolean("waited15");
      reading.slug = savedInstanceState.getString("slug");
      reading.isOldReading = savedInstanceState.getBoolean("isoldreading");
      reading.location = savedInstanceState.getParcelable("readinglocaiton");
      try {
        // The date was saved with Date.toString(), so parse it with that same pattern
        reading.date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(savedInstanceState.getString("readingdate"));
      } catch (ParseException e) {
        // On a parse failure reading.date keeps whatever value the reading already had.
        e.printStackTrace();
      }

      // Paths and URLs are parallel lists written in the same order by onSaveInstanceState, so the
      // photo at path i is paired with URL i.
      reading.photos = new ArrayList<>();
      ArrayList<String> photoPaths = (ArrayList<String>) savedInstanceState.getSerializable("imagepaths");
      ArrayList<String> photoUrls = (ArrayList<String>) savedInstanceState.getSerializable("imageurls");
      int i = 0;
      for (String photoPath : photoPaths) {
        String photoUrl = photoUrls.get(i++);
        // Photos are restored from cache files because onSaveInstanceState stores file paths
        // rather than bitmaps in the bundle.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        PhotoItem pi = new PhotoItem(photoUrl, bitmap);
        reading.photos.add(pi);
      }
    }
    ConnectionState.getInstance().reading = reading;  // Backup to restore after rotation
  }


  /** Requests location updates once connected, unless the reading already has a location */
  @Override
  public void onConnected(Bundle bundle) {

    Reading currentReading = ConnectionState.getInstance().reading;

    // Reading is cleared to null by discardReading, after which no location is needed.
    if (currentReading == null) return;

    /* Location has already been saved, don't show dialog or refetch location */
    if (currentReading.slug != null) {
      lastLocation = currentReading.location;
    }
    else if (!currentReading.isOldReading) {
      locationRequest = LocationRequest.create();
      locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      locationRequest.setInterval(1000); // Update location every second

      // Each fix arrives in onLocationChanged, which keeps overwriting reading.location until the
      // reading gets a slug.
      LocationServices.FusedLocationApi.requestLocationUpdates(
              googleApiClient, locationRequest, this);



      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ConnectionState.getInstance().context);
      // The key is the resource id written as decimal digits, and both dialog buttons build it the
      // same way. A missing key counts as false, so the dialog shows until one of its buttons
      // stores true.
      if (!settings.getBoolean(String.valueOf(R.string.location_services_shared_preferences_key), false)) {
        // Any dialog already shown under the same tag is removed in the same transaction, so a
        // reconnect does not stack a second copy.
        FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("RenbeTecDialog");
        if (prev != null) {
          fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack("RenbeTecDialog");

        // Create and show the dialog.
        DialogFragment newFragment = new LocationSettingsDialog();
        // show adds the dialog to the transaction and commits it, so the transaction needs no
        // separate commit.
        newFragment.show(fragmentTransaction, "RenbeTecDialog");
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Only reports the suspension; nothing here reconnects the client.
    Toast.makeText(ConnectionState.getInstance().context, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
  }

  /**
   * Asked from onConnected; either button stores true under the shared-preference key, so after
   * one answer onConnected stops showing it.
   */
  public static class LocationSettingsDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // Set the dialog title
      builder.setTitle(R.string.location_services_disabled_title)
              .setMessage(R.string.location_services_disabled_message)
              .setPositiveButton(R.string.location_services_disabled_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The action given here is replaced by setAction below, so the intent opens the
                  // system location-source settings screen.
                  Intent intent = new Intent(Intent.ACTION_MAIN, null);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                  Context context = ConnectionState.getInstance().context;
                  SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                  // Commit the edits!
                  sharedPreferences.edit()
                          .putBoolean(String.valueOf(R.string.location_services_shared_preferences_key), true)
                          .commit();

                  dismiss();

                  startActivity(intent);
                }
              })
              .setNegativeButton(R.string.location_services_disabled_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Context context = ConnectionState.getInstance().context;
                  SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                  // Commit the edits!
                  sharedPreferences.edit()
                          .putBoolean(String.valueOf(R.string.location_services_shared_preferences_key), true)
                          .commit();

                  dismiss();
                }

              });

      // Create the AlertDialog object and return it
      return builder.create();
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    Reading currentReading = ConnectionState.getInstance().reading;
    if (currentReading != null && currentReading.slug != null) return;     /* Only set current location once */
    lastLocation = location;
    // Writes to this fragment's reading, the same object ConnectionState.reading points to after
    // onCreate or setupWithReading.
    reading.location = lastLocation;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    contentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_reading_detail, container, false);

    TextView whyThisMattersText       = (TextView) contentLayout.findViewById(R.id.reading_detail_why_this_matters);
    whyThisMattersText.setMovementMethod(LinkMovementMethod.getInstance());
    // The explanation is added over this screen in the same container, on the back stack so Back
    // returns here; the action bar title is replaced while it shows.
    whyThisMattersText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment in = new WhyThisMattersFragment();
        fragmentTransaction.add(((ViewGroup)contentLayout.getParent()).getId(), in, WhyThisMattersFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(WhyThisMattersFragment.class.getSimpleName());
        fragmentTransaction.commit();
        getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_why_this_matters));
        getActivity().getActionBar().setSubtitle(null);
      }
    });

    /* Get the ViewPager, wire up with an adapter */
    final ViewPager viewPager = (ViewPager) contentLayout.findViewById(R.id.reading_detail_view_pager);

    viewPager.setOffscreenPageLimit(0);
    // The child manager is used because the pages are fragments nested inside this fragment.
    FragmentManager fragmentManager = getChildFragmentManager();
    viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

      @Override
      public Fragment getItem(int position) {
        // Hands out the page built in the constructor; the pager calls this only when its manager
        // holds no fragment for the position yet.
        return (Fragment) tabFragments.get(position);
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // After re-creation the manager can return its restored fragment instead of the one from
        // getItem, so the list is updated to keep setMyBac and refresh working on the live page.
        final Refreshable fragment = (Refreshable) super.instantiateItem(container, position);
        tabFragments.set(position, fragment);
        return fragment;
      }

      @Override
      public int getItemPosition(Object object) {
        return POSITION_NONE;  // Tells this adapter: it never keeps its item around
      }

      @Override
      public int getCount() {
        return tabFragments.size();
      }
    });
    // Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-instantiate
    // its current pages.
    viewPager.getAdapter().notifyDataSetChanged();


    /* Page indicator */
    pageIndicator = (CirclePageIndicator) contentLayout.findViewById(R.id.reading_detail_page_indicator);
    pageIndicator.setViewPager(viewPager);
    // The indicator registers itself as the pager's page listener and forwards changes, so the
    // listener is set on the indicator rather than the pager.
    pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        currentPage = position;
        // Rebuilding the menu lets onCreateOptionsMenu see the new currentPage, so the share items
        // appear only on page 3.
        getActivity().invalidateOptionsMenu();
        // Each page reloads its content from the reading when it is selected.
        tabFragments.get(position).refresh();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    ((Switch) contentLayout.findViewById(R.id.reading_detail_did_you_wait_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // updateActionBar sets this switch from reading.verified, which fires this listener and
        // writes the same value back.
        reading.verified = isChecked;
      }
    });

    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
    getActivity().getActionBar().show();
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

    updateActionBar();

    return contentLayout;
  }

  public void setupWithReading(Reading reading) {
    // From here on this fragment edits the value returned by reading.copy(), and that same object
    // is published to ConnectionState.
    this.reading = reading.copy();
    ConnectionState.getInstance().reading = this.reading;
    // Reapplies the three-decimal floor to bac and restarts the sober-time timer on page 0.
    setMyBac(this.reading.bac);
    updateActionBar();
  }

  /**
   * Floors the guess the same way as setMyBac: 0.1234 becomes 123.4, floors to 123 and is stored
   * as 0.123.
   */
  public void setMyBacWithGuess(float myBac, float myBacGuess) { reading.bacGuess = (float)Math.floor(myBacGuess * 1000) / 1000; setMyBac(myBac); }

  /**
   * Truncates toward zero to three decimals: 0.0859 becomes 85.9, floors to 85 and ends as 0.085.
   * The sober-time timer is stopped, switched to guess mode, then restarted on page 0, in order.
   */
  public void setMyBac(float bac) {
    // Entry 0 must be a MainResultPage; because instantiateItem keeps the list pointing at the
    // live page, the timer change reaches the page on screen.
    reading.bac = (float)Math.floor(bac * 1000) / 1000;
    ((MainResultPage) tabFragments.get(0)).updateSoberTime(false);  /* Stop Timer */
    ((MainResultPage) tabFragments.get(0)).guessMode = true;
    ((MainResultPage) tabFragments.get(0)).updateSoberTime(true);   /* Start Timer */
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // When this fragment is itself a page in a pager, becoming visible restores its own title,
    // subtitle and switch state.
    if (isVisibleToUser) {
      updateActionBar();
    }
  }

  @SuppressLint("SimpleDateFormat")
  private void updateActionBar() {
    // contentLayout is null before onCreateView, so setupWithReading can call this early without
    // touching views; onCreateView calls it again later.
    if (contentLayout != null) {
      // Title shows weekday and time, for example "Tue 9:05 PM", and the subtitle shows the date
      // in the device's short date format; reading.date must not be null.
      final SimpleDateFormat readingDateTimeFormat = new SimpleDateFormat("E h:mm a", Locale.getDefault());
      String date = readingDateTimeFormat.format(reading.date);
      String subtitle = DateFormat.getDateFormat(getActivity()).format(reading.date);
      getActivity().getActionBar().setTitle(date);
      getActivity().getActionBar().setSubtitle(subtitle);
      ((Switch) contentLayout.findViewById(R.id.reading_detail_did_you_wait_switch)).setChecked(reading.verified);
    }
  }

  /**
   * Hides the action bar unless this is an old reading.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (!reading.isOldReading) {
      getActivity().getActionBar().hide();
    }
  }

  @SuppressLint("CommitPrefEdits")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemID = item.getItemId();
    switch (itemID) {
      case android.R.id.home:
        // Up goes back only in these two hosts; in any other host the press is consumed and
        // nothing happens.
        if (getActivity() instanceof ResultsProviderActivity || getActivity() instanceof DrinkGraphActivity) {
          getActivity().onBackPressed();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    boolean sharingEnabled = Preferences.getInstance().getBoolean("CLOUD_SHARING");
    // Both items need a server save first, so they are offered only when cloud sharing is on and
    // the metadata page is showing.
    if (currentPage == 3 && sharingEnabled) {
      MenuItem share = menu.add(getResources().getString(R.string.reading_detail_share_title));
      //noinspection deprecation
      share.setIcon(android.R.drawable.ic_menu_share);
      share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem arg0) {
          // This CheckIn only carries the listener; saveReading calls it after a successful save,
          // when reading.slug is set for the share link.
          final CheckIn saved = new CheckIn(null);
          saved.listener = new CheckInListener() {
            @Override
            public void onCheckInLoaded(CheckIn in) {
              startActivity(createShareIntent(ReadingDetailFragment.this));
            }

            @Override
            public void onCheckInFailed(CheckIn cp) {
            }
          };
          // resetOnFailure is false, so the reading stays in place whether the save succeeds or
          // fails.
          saveReading(saved, false);
          return false;
        }
      });
      // Posting to Facebook also saves first, so the post links to the reading's page.
      MenuItem facebook = menu.add(Menu.NONE, R.id.reading_detail_facebook_item, Menu.NONE, getResources().getString(R.string.reading_detail_facebook_title));
      facebook.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem arg0) {
          final CheckIn saved = new CheckIn(null);
          saved.listener = new CheckInListener() {
            @Override
            public void onCheckInLoaded(CheckIn in) {
              showFacebookShare();
            }

            @Override
            public void onCheckInFailed(CheckIn cp) {
            }
          };
          // Same chaining as the share item: ShareFragment opens only after the save has
          // succeeded.
          saveReading(saved, false);
          return true;
        }
      });
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Opens the Facebook share over this detail, with the reading shown as the one to post.
   */
  public void showFacebookShare() {
    ShareFragment share = new ShareFragment();
    share.pendingReading = reading;
    share.readingValue = reading.bac;
    ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction()
            .add(((ViewGroup) contentLayout.getParent()).getId(), share, ShareFragment.class.getSimpleName())
            .addToBackStack(ShareFragment.class.getSimpleName())
            .commit();
  }

  /**
   * Builds a chooser whose main target is an email draft, with labelled plain-text send targets
   * added for installed apps whose package name contains "mms" or "messaging".
   */
  public static Intent createShareIntent(ReadingDetailFragment readingDetailFragment) {

    String renbetecReadingString = readingDetailFragment.getString(R.string.renbetec_reading_url);
    // The URL resource is a format string filled with the slug, so the reading must have been
    // saved first.
    renbetecReadingString = String.format(renbetecReadingString, readingDetailFragment.reading.slug);

    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    String emailString = "My Sobrio Renveria Reading";
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailString);

    // The BAC in the share text uses the unit chosen for the graph axis labels.
    String myBac = AxisLabelFormatter.format(readingDetailFragment.reading.bac, AxisLabelFormatter.getUnit());
    String myShareText = String.format(readingDetailFragment.getString(R.string.share_text1), myBac, renbetecReadingString);
    emailIntent.putExtra(Intent.EXTRA_TEXT, myShareText);

    PackageManager pm = readingDetailFragment.getActivity().getPackageManager();
    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    // Only activities that can take a plain-text send are listed, and the loop then keeps just the
    // messaging packages.
    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
    List<LabeledIntent> intentList = new ArrayList<>();
    for (int i = 0; i < resInfo.size(); i++) {
      // Extract the label, append it, and repackage it in a LabeledIntent
      final ResolveInfo ri = resInfo.get(i);
      final String packageName = ri.activityInfo.packageName;
      if(packageName.contains("mms") || packageName.contains("messaging")) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, myShareText);
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("method", "mms");
        // A share event is logged for each matching package while the list is built, not when the
        // user picks one.
        FlurryAgent.logEvent("share", articleParams);
        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
      }
    }
    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size()]);

    // Create the share Intent
    Intent openInChooser = Intent.createChooser(emailIntent, readingDetailFragment.getResources().getString(R.string.reading_detail_share_title));

    // These labelled intents appear in the chooser next to the email target.
    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
    return openInChooser;
  }

  /** Saves the reading so it can be restored in onCreate */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("readingid", reading.id);
    outState.putFloat("mybacguess", reading.bacGuess);
    outState.putFloat("mybac", reading.bac);
    outState.putParcelableArrayList("drinks", (ArrayList) reading.drinks);
    outState.putString("note", reading.note);
    outState.putBoolean("mine", reading.mine);
    outState.putBoolean("waited15", reading.verified);
    outState.putString("slug", reading.slug);
    // Written as Date.toString() so onCreate can parse it back with the matching pattern.
    outState.putString("readingdate", reading.date.toString());
    outState.putBoolean("isoldreading", reading.isOldReading);
    outState.putParcelable("readinglocaiton", reading.location);

    // Each bitmap is written to a cache file and only its path is saved, with the URLs in a list
    // of the same order for onCreate to pair by index.
    ArrayList<String> photoPaths = new ArrayList<>(reading.photos.size());
    for (PhotoItem pi: reading.photos) photoPaths.add(MetadataPageFragment.savePhotoToCache(pi.image));
    outState.putSerializable("imagepaths", photoPaths);
    outState.putSerializable("imageurls", MetadataPageFragment.collectPhotoUrls(reading));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with disconnect in onStop, so location work only runs while the fragment is started.
    googleApiClient.connect();
  }

  @Override
  public void onStop() {
    googleApiClient.disconnect();
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Logs a visit event with the root view's toString as the fragment value.
    Map<String,String> flurryEvent = new HashMap<>();
    flurryEvent.put("fragment", view.toString());
    FlurryAgent.logEvent("visit", flurryEvent);
  }

  /**
   * @param chainedOperation Continue another network operation.  Use null to return to origin.
   */
  public void saveReading(final CheckIn chainedOperation, final boolean resetOnFailure) {
    // A new request is built on each call, so a retry from the failure dialog starts a fresh save.
    final CheckIn saveRequest = new CheckIn(null);
    boolean saving;

    // With cloud sharing off nothing is sent and the chained operation is never told; only the
    // discard at the end can run.
    if (!Preferences.getInstance().getBoolean("CLOUD_SHARING")) {
      saving = false;
    }
    else {
      saveRequest.listener = new CheckInListener() {
        @Override
        public void onCheckInLoaded(CheckIn response) {
          // The response can arrive after the view is destroyed, when contentLayout is null.
          if (contentLayout != null) // if not detached
            SpinnerUtil.hideSpinner(contentLayout);

          if (response.getData().containsKey("resource_uri")) {
            String readingUrl = (String) response.getData().get("resource_uri");
            // The id is the last path segment: "/api/reading/42/" splits into segments ending "42"
            // because split drops trailing empty strings, giving id 42.
            String[] readingSegments = readingUrl.split("/");
            String stringId = readingSegments[readingSegments.length - 1];
            reading.id = Integer.parseInt(stringId);
          }
          if (response.getData().containsKey("slug")) {
            reading.slug = (String) response.getData().get("slug");
          }
          // Server URLs are handed out in order to photos that have no URL yet; if the list runs
          // short, the lookup throws, and the exception is logged and leaves that photo's URL
          // null.
          if (response.getData().containsKey("image_urls")) {
            ArrayList<String> imageUrls = (ArrayList<String>) (response.getData().get("image_urls"));
            int urlIndex = 0;
            for (PhotoItem pi: reading.photos) {
              if (pi.url != null) continue;
              try {
                pi.url = imageUrls.get(urlIndex++);
              } catch (Exception e) {
                Log.w("URL Warning", "No URL " + e);
              }

          }
          }

          // Runs after id and slug are set, so chained share actions can build the reading link.
          if (chainedOperation != null) {
            chainedOperation.listener.onCheckInLoaded(chainedOperation);
          }
          // When resetOnFailure is set, a successful save also discards the reading, clearing the
          // shared state and popping this screen.
          if (resetOnFailure) {
            discardReading();
          }

          ConnectionState cs = ConnectionState.getInstance();
          RenveriaConnection renveriaConnection = cs.bluetoothService;
          // The renveria may disconnect only after the reading is saved.
          if (renveriaConnection != null && renveriaConnection.isConnected()) {
            renveriaConnection.setDisconnectAllowed(true);
          }
          ReadingApi.getInstance().clearPhotoBitmaps(null, reading); // Release memory of images
        }

        @Override
        public void onCheckInFailed(CheckIn response) {
          if (contentLayout != null) // if not detached
            SpinnerUtil.hideSpinner(contentLayout);

          // The chained operation gets onCheckInFailed before the dialog. If the user later gives up, it
          // also receives onCheckInLoaded.
          if (chainedOperation != null) chainedOperation.listener.onCheckInFailed(chainedOperation);
          showSaveFailure(chainedOperation, resetOnFailure);
        }
      };
      // A reading without a slug has never been saved, so it is posted; otherwise the existing
      // server copy is updated.
      if (reading.slug == null) ReadingApi.getInstance().postReading(reading, saveRequest, getActivity()); /* Save reading to server */
      else                      ReadingApi.getInstance().updateReading(reading, saveRequest);  /* Update reading on server */

      // Hidden by whichever callback arrives, success or failure.
      SpinnerUtil.showSpinner(contentLayout);

      Map<String,String> flurryEvent = new HashMap<>();
      flurryEvent.put("device", deviceId);
      flurryEvent.put("slug", reading.slug);
      FlurryAgent.logEvent("reading created", flurryEvent);
      saving = true;
    }

    // With sharing off and resetOnFailure set, the reading is discarded at once, as it would be
    // after a successful save.
    if (!saving && resetOnFailure) {
      discardReading();
    }
  }

  private void showSaveFailure(final CheckIn chainedOperation, final boolean resetOnFailure) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(R.string.reading_manager_save_fail_title);

    // Only the resetOnFailure case offers a give-up button, so its message differs.
    final int message = resetOnFailure ? R.string.reading_manager_save_fail_message : R.string.reading_detail_save_fail_message_no_cancel;
    builder.setMessage(message);
    builder.setPositiveButton(R.string.reading_manager_save_fail_positive, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1) {
        //Try again
        saveReading(chainedOperation, resetOnFailure);
      }
    });
    builder.setNeutralButton(R.string.reading_manager_save_fail_neutral, new DialogInterface.OnClickListener() {
      @Override

      public void onClick(DialogInterface arg0, int arg1) {
      // Open data roaming settings
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        ReadingDetailFragment.this.startActivity(intent);
      }
    });

    if (resetOnFailure) {
      builder.setNegativeButton(R.string.reading_manager_save_fail_negative, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          //OK, I give up
          if (chainedOperation != null) chainedOperation.listener.onCheckInLoaded(chainedOperation);
          // Giving up reports the chained operation as loaded before the reading is dropped.
          discardReading();
        }

      });
    }
    builder.create().show();
  }

  /* Clears the current session data locally, ready for another session */
  public void discardReading() {

    // With this null, the next ReadingDetailFragment built starts a new Reading and onConnected
    // does nothing.
    ConnectionState.getInstance().reading = null;

    //Release the lock on results in the HomeActivity
    if (getActivity() instanceof HomeActivity) {
      HomeActivity homeActivity = (HomeActivity) this.getActivity();
      if (homeActivity != null)
        homeActivity.inResults = false;
    }

    // Popping the back stack removes this screen; a detached fragment has no manager, and then
    // nothing is popped.
    FragmentManager fragmentManager = this.getFragmentManager();
    if (fragmentManager != null)
      fragmentManager.popBackStack();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Without a resolution the failure is ignored, and no location is fetched.
    if (connectionResult.hasResolution()) {
      try {
        // Start an Activity that tries to resolve the error
        connectionResult.startResolutionForResult(getActivity(), 9000);

      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    }
  }
}

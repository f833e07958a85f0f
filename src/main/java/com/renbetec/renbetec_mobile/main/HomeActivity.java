package com.renbetec.renbetec_mobile.main;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.TimerTask;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.home.onboarding.LegalFragment;
import app.home.onboarding.WelcomeFragment;
import app.home.pager.ModePagerAdapter;
import app.markers.ListingMarker;

import com.flurry.android.FlurryAgent;
import com.renbetec.renbetec_mobile.R;

/**
 * The start of the app: the onboarding (legal terms, then the email capture) in front until done, then the mode
 * chooser (regular or friend reading).
 */
public class HomeActivity extends FragmentActivity implements HomeActivity.FragmentAnimationListener {

    public static final String LOG_TAG = "HomeActivity";

    /** Relays the end of a panel animation (LayoutAnimationListener). */
    public interface AnimationCallback {
        void onLayoutAnimationEnd(RelativeLayout layout);
    }

    /** Told when the reading screen's enter or exit animation has finished. */
    public interface FragmentAnimationListener extends ListingMarker {
        void onAnimationFinished();
    }

    // Set while a reading or its results are on screen.
    public boolean inResults;
    public TimerTask idleTimerTask;

    public ViewPager modePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        modePager = (ViewPager) findViewById(R.id.mode_pager);
        modePager.setAdapter(new ModePagerAdapter(getFragmentManager(), modeClickListener));
        modePager.setCurrentItem(500);

        if (savedInstanceState == null) {
            showOnboarding();
        }
    }

    // The legal terms come first until accepted, then the email capture until an address was given; each removes
    // itself when done and writes the preference read here.
    void showOnboarding() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!Preferences.getInstance().hasKey("WELCOME_EMAIL")) {
            transaction.add(R.id.root_frame_id, new WelcomeFragment());
        }
        if (!Preferences.getInstance().getBoolean(String.valueOf(R.string.legal_shared_preferences_key))) {
            transaction.add(R.id.root_frame_id, new LegalFragment());
        }
        transaction.commit();
    }

    // Even pages of the chooser are the regular mode, odd ones the friend (guest) mode.
    final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConnectionState.getInstance().guestMode = modePager.getCurrentItem() % 2 == 1;
        }
    };

    @Override
    public void onAnimationFinished() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}

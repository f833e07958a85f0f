/*
 * Lets the user post a reading to Facebook. The publish button checks the active Session; if it is
 * not open, the fragment sets a pending flag and clicks the login button. Session changes reach
 * handleSessionState from sessionStatusCallback, which uiHelper calls, and from onResume and
 * onCreateView when the session is open or closed. handleSessionState runs publishStory when the
 * session is open and a publish is pending. publishStory asks for any missing publish permission
 * and leaves the flag set; otherwise it builds the post from pendingReading or readingValue and
 * shows the native share dialog or, failing that, the web feed dialog.
 */
package app.share.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.drink.Reading;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import com.renbetec.renbetec_mobile.R;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ShareFragment extends Fragment
{
    /**
     * publishStory posts only when every entry here is among the active session's permissions.
     */
    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Wired in onCreateView with setFragment(this), so the login result comes back through this
     * fragment's onActivityResult. requestPublish clicks it to start login.
     */
    public LoginButton authButton;
    public Button publishButton;
    /**
     * Created in onCreate and told of each later lifecycle step. It is handed the activity results
     * and calls sessionStatusCallback on session changes.
     */
    public UiLifecycleHelper uiHelper;
    /**
     * Forwards through onSessionStateChanged to handleSessionState. Only the new state is passed
     * on, so the session and exception arguments are not looked at.
     */
    public Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChanged(ShareFragment.this, session, state, exception);
        }
    };
    /**
     * Set when requestPublish cannot post yet. handleSessionState clears it and publishes once
     * state.isOpened() is true.
     */
    public boolean pendingPublishReauthorization = false;

    /**
     * Fills the name and description format strings when pendingReading is null, and the post then
     * links to the renbetec_url resource.
     */
    public double readingValue = 0.0;

    /**
     * When set, publishStory uses its bac, slug and first photo and then clears it. It stays set
     * while permissions are still being asked for, so the post made after they are granted still
     * uses it.
     */
    public Reading pendingReading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebook, container, false);

        authButton = (LoginButton) rootView.findViewById(R.id.authButton);
        // Has the login flow started from this fragment rather than from its activity.
        authButton.setFragment(this);

        publishButton = (Button) rootView.findViewById(R.id.publishButton);
        publishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPublishClicked(ShareFragment.this);
            }
        });

        Session session = Session.getActiveSession();
        // An existing object that passes isOpened() or isClosed() has its state handled now, which
        // can run a pending publish.
        if (session != null &&
                (session.isOpened() ||
                session.isClosed())) {
            handleSessionState(session.getState());
        }
        else
        {
            // Otherwise a fresh Session on this activity is made the active one, so later
            // getActiveSession calls return it.
            session = new Session(getActivity());
            Session.setActiveSession(session);
            // uiHelper is built in onCreate, which the fragment lifecycle runs before
            // onCreateView.
            if (uiHelper != null)
                uiHelper.onResume();
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // uiHelper is kept in step with the fragment: onCreate, onResume, onPause,
        // onSaveInstanceState, onDestroy and activity results are each forwarded to it.
        uiHelper.onPause();
    }

    /**
     * A static bridge from the anonymous click listener, which passes ShareFragment.this.
     */
    public static void onPublishClicked(ShareFragment shareFragment)
    {
        shareFragment.requestPublish();
    }

    /**
     * Passes on only the state; the session and exception arguments are not used.
     */
    public static void onSessionStateChanged(ShareFragment shareFragment, Session session, SessionState state, Exception exception)
    {
        shareFragment.handleSessionState(state);
    }

    public final void handleSessionState(SessionState state) {
        // Posts only when both hold: the session is open and a publish was asked for. A closed
        // session leaves the flag set for a later open.
        if (state.isOpened() && pendingPublishReauthorization) {
            // The flag is cleared before posting because publishStory sets it again when
            // permissions are missing. Clearing it afterwards would wipe that, and no post would
            // follow the grant.
            pendingPublishReauthorization = false;
            publishStory();
        }
    }

    public final void requestPublish()
    {
        Session session = Session.getActiveSession();
        // Posts at once only if the object exists and passes isOpened(). Otherwise the flag defers
        // the post to handleSessionState, and the click starts login.
        if (session != null && session.isOpened())
        {
            publishStory();
        } else {
            pendingPublishReauthorization = true;
            authButton.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands login, permission and share dialog results to uiHelper, which reports session
        // changes through sessionStatusCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), sessionStatusCallback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = Session.getActiveSession();
        // Picks up a session that opened while the fragment was paused, such as on return from
        // login, and posts if one is pending. This runs before uiHelper.onResume.
        if (session != null &&
                (session.isOpened() ||
                session.isClosed())) {
            handleSessionState(session.getState());
        }
        uiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    public final void publishStory()
    {
        Session session = Session.getActiveSession();
        String name;
        String description;
        String link;
        String picture;
        // With no object from Session.getActiveSession(), nothing is posted and nothing is reported.
        if (session != null) {
            // Check for publish permissions
            Collection<String> permissions = session.getPermissions();
            // Starts true, so an empty PUBLISH_PERMISSIONS list counts as granted; the loop stops
            // at the first missing entry.
            boolean allPermissionsGranted = true;
            for (String s : PUBLISH_PERMISSIONS)
            {
                if (!permissions.contains(s))
                {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (!allPermissionsGranted)
            {
                // Asks for the missing permissions and stops; nothing is posted on this call. The
                // flag makes handleSessionState post once the permissions are granted.
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }

            // String.format with no arguments still parses the resource, so %% becomes % and a
            // specifier that needs an argument would throw.
            String caption = String.format(getActivity().getResources().getString(R.string.facebook_caption));

            if (pendingReading != null)
            {
                // The resource is formatted with bac as its only argument, and the same value
                // fills the description.
                name = String.format(getActivity().getResources().getString(R.string.facebook_name), pendingReading.bac);
                description = String.format(getActivity().getResources().getString(R.string.facebook_description), pendingReading.bac);
                // Links to this reading's page by its slug.
                link = String.format(this.getResources().getString(R.string.renbetec_reading_url), pendingReading.slug);
                // Uses the first photo's URL only when the list is non-empty and that value is
                // non-null. Otherwise it uses the shopify_url resource.
                if (pendingReading.photos.size() > 0 && pendingReading.photos.get(0).url != null)
                    picture = pendingReading.photos.get(0).url;
                else
                    picture = String.format(getActivity().getResources().getString(R.string.shopify_url));
                // Cleared only after its values are copied, which happens only once permissions
                // are granted, so the next publish falls back to readingValue.
                pendingReading = null;
            }
            else
            {
                name = String.format(getActivity().getResources().getString(R.string.facebook_name), readingValue);
                description = String.format(getActivity().getResources().getString(R.string.facebook_description), readingValue);
                // With no reading, the post links to the renbetec_url resource and uses the
                // shopify_url image.
                link = String.format(getActivity().getResources().getString(R.string.renbetec_url));
                picture = String.format(getActivity().getResources().getString(R.string.shopify_url));
            }

            // The share dialog can be shown when an installed app supports its protocol version
            Context applicationContext = getActivity().getApplicationContext();
            boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(applicationContext,
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
            if (canPresentShareDialog)
            {
                // The fragment starts the dialog, so its result comes back to onActivityResult and
                // uiHelper.
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                        .setFragment(this)
                        .setName(name)
                        .setCaption(caption)
                        .setDescription(description)
                        .setLink(link)
                        .setPicture(picture)
                        .build();

                // Present the share dialog; only the newest call stays tracked.
                uiHelper.trackPendingDialogCall(shareDialog.present());
                return;
            }
            else
            {
                // Fallback: publish the post using the feed dialog
                Bundle params = new Bundle();
                // Carries the same five values given to the share dialog, under the feed dialog's
                // parameter names.
                params.putString("name", name);
                params.putString("caption", caption);
                params.putString("description", description);
                params.putString("link", link);
                params.putString("picture", picture);

                WebDialog.FeedDialogBuilder feedDialog = new WebDialog.FeedDialogBuilder(this.getActivity(),
                        Session.getActiveSession(),
                        params);
                feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException exception) {
                        Toast toast = null;
                        // A result with no exception but no post_id is reported as a cancel, the
                        // same as a FacebookOperationCanceledException.
                        if (exception == null) {
                            // A post id means the story was posted, and the id is shown in the
                            // toast.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                toast = Toast.makeText(getActivity(),
                                        "Posted story, id: "+postId,
                                        Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(getActivity().getApplicationContext(),
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT);
                            }
                        } else if (exception instanceof FacebookOperationCanceledException) {
                            toast = Toast.makeText(getActivity().getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(getActivity().getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT);
                        }
                        // Every branch above assigns toast, so it is never null here.
                        toast.show();
                    }
                });

                // The web dialog's result arrives only through the listener above, not through
                // onActivityResult.
                feedDialog.build().show();
            }
        }
    }
}

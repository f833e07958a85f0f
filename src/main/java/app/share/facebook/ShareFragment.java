package app.share.facebook;

import android.app.Activity;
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
import c.d.f0;
import c.d.j0;
import c.d.n0;
import c.d.p;
import c.d.p0.h;
import c.d.p0.k;
import c.d.p0.n;
import c.d.r0.g;

import com.renbetec.renbetec_mobile.R;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Posts a reading to Facebook, using the native share dialog when possible and the feed dialog
 * otherwise. Any needed login is started through authButton.
 */
public class ShareFragment extends Fragment
{
    /**
     * publishStory posts only when every entry here is in surrogateSession.h().
     */
    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    public LoginButton authButton;
    public Button publishButton;
    public n0 uiHelper;
    public f0.i sessionStatusCallback = new f0.i() {
        @Override
        public void a(f0 session, j0 state, Exception exception) {
            onSessionStateChanged(ShareFragment.this, session, state, exception);
        }
    };
    /**
     * Set when requestPublish cannot post yet. handleSessionState clears it and publishes once
     * state.b() is true.
     */
    public boolean pendingPublishReauthorization = false;

    /**
     * Used for the post text only when pendingReading is null.
     */
    public double readingValue = 0.0;

    /**
     * Consumed by one publish. publishStory nulls it after building the post, so the next publish
     * falls back to readingValue and the generic link.
     */
    public Reading pendingReading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebook, container, false);

        authButton = (LoginButton) rootView.findViewById(R.id.authButton);
        // Ties the login flow to this fragment, so its result arrives in onActivityResult and is
        // handed to uiHelper.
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

        f0 session = f0.l();
        // An existing object that passes k() or j() has its state handled now, which can run a
        // pending publish.
        if (session != null &&
                (session.k() ||
                session.j())) {
            handleSessionState(session.i());
        }
        else
        {
            session = new f0(getActivity(), null, null, true);
            f0.a(session);
            if (uiHelper != null)
                uiHelper.b();
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        n0 helper = uiHelper;
        // helper.c_4 must be registered with helper.d here; Context.unregisterReceiver throws
        // IllegalArgumentException otherwise.
        helper.d.unregisterReceiver(helper.c_4);
        if (helper.b != null) {
            f0 session = f0.l();
            if (session != null) {
                session.b(helper.b);
            }
        }
    }

    public static void onPublishClicked(ShareFragment shareFragment)
    {
        shareFragment.requestPublish();
    }

    public static void onSessionStateChanged(ShareFragment shareFragment, f0 session, j0 state, Exception exception)
    {
        shareFragment.handleSessionState(state);
    }

    public final void handleSessionState(j0 state) {
        if (state.b() && pendingPublishReauthorization) {
            // Cleared before publishStory, so a state change raised while publishing cannot
            // publish a second time.
            pendingPublishReauthorization = false;
            publishStory();
        }

        if (!state.b())
            state.a();
    }

    public final void requestPublish()
    {
        f0 surrogateSession = f0.l();
        // Posts at once only if the object exists and passes k(). Otherwise the flag defers the
        // post to handleSessionState, and the click starts login.
        if (surrogateSession != null && surrogateSession.k())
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
        // Results from authButton and the share dialog come back here and must reach uiHelper.
        uiHelper.a(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView and every later callback that dereferences uiHelper.
        uiHelper = new n0(getActivity(), sessionStatusCallback);
        uiHelper.a(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.a();
    }

    @Override
    public void onResume() {
        super.onResume();
        f0 session = f0.l();
        if (session != null &&
                (session.k() ||
                session.j())) {
            handleSessionState(session.i());
        }
        uiHelper.b();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.b(outState);
    }

    public final void publishStory()
    {
        f0 surrogateSession = f0.l();
        String name;
        String description;
        String link;
        String picture;
        // With no object from f0.l(), nothing is posted and nothing is reported.
        if (surrogateSession != null) {
            // Check for publish permissions
            Collection<String> permissions = surrogateSession.h();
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
                // Asks for the missing permissions and stops; nothing is posted on this call.
                f0.e newPermissionsRequest = new f0.e(this, PUBLISH_PERMISSIONS);
                surrogateSession.a(newPermissionsRequest, k.PUBLISH);
                return;
            }

            // String.format is called with no arguments here and for the URL resources below. A
            // lone % in such a resource throws, so a literal percent must be written %%.
            String caption = String.format(getActivity().getResources().getString(R.string.facebook_caption));

            if (pendingReading != null)
            {
                name = String.format(getActivity().getResources().getString(R.string.facebook_name), pendingReading.bac);
                description = String.format(getActivity().getResources().getString(R.string.facebook_description), pendingReading.bac);
                link = String.format(this.getResources().getString(R.string.renbetec_reading_url), pendingReading.slug);
                // Uses the first photo's title only when the list is non-empty and that value is
                // non-null. Otherwise it uses the shopify_url resource.
                if (pendingReading.photos.size() > 0 && pendingReading.photos.get(0).title != null)
                    picture = pendingReading.photos.get(0).title;
                else
                    picture = String.format(getActivity().getResources().getString(R.string.shopify_url));
                pendingReading = null;
            }
            else
            {
                name = String.format(getActivity().getResources().getString(R.string.facebook_name), readingValue);
                description = String.format(getActivity().getResources().getString(R.string.facebook_description), readingValue);
                link = String.format(getActivity().getResources().getString(R.string.renbetec_url));
                picture = String.format(getActivity().getResources().getString(R.string.shopify_url));
            }

            // The share dialog can be shown when an installed app supports its protocol version
            Context applicationContext = getActivity().getApplicationContext();
            EnumSet<c.d.r0.a_2.i> features = EnumSet.of(c.d.r0.a_2.i.SHARE_DIALOG);
            String featureAction = c.d.r0.a_2.a(features);
            int featureVersion = c.d.r0.a_2.b(features);
            boolean canPresentShareDialog =
                    h.a(applicationContext, h.c_4.get(featureAction), featureVersion) != -1;
            if (canPresentShareDialog)
            {
                c.d.r0.a_2.g builder = new c.d.r0.a_2.g(getActivity());

                builder.h = name;
                builder.i = caption;
                builder.j = description;
                builder.k = link;
                builder.l = picture;

                // Build the share intent
                Bundle extras = new Bundle();
                // Null fields are left out of the bundle instead of being stored as null values.
                if (builder.b != null) {
                    extras.putString("com.facebook.platform.extra.APPLICATION_ID", builder.b);
                }
                if (builder.e != null) {
                    extras.putString("com.facebook.platform.extra.APPLICATION_NAME", builder.e);
                }
                if (builder.b != null) {
                    extras.putString("com.facebook.platform.extra.APPLICATION_ID", builder.b);
                }
                if (builder.e != null) {
                    extras.putString("com.facebook.platform.extra.APPLICATION_NAME", builder.e);
                }
                if (builder.h != null) {
                    extras.putString("com.facebook.platform.extra.TITLE", builder.h);
                }
                if (builder.i != null) {
                    extras.putString("com.facebook.platform.extra.SUBTITLE", builder.i);
                }
                if (builder.j != null) {
                    extras.putString("com.facebook.platform.extra.DESCRIPTION", builder.j);
                }
                if (builder.k != null) {
                    extras.putString("com.facebook.platform.extra.LINK", builder.k);
                }
                if (builder.l != null) {
                    extras.putString("com.facebook.platform.extra.IMAGE", builder.l);
                }
                if (builder.m != null) {
                    extras.putString("com.facebook.platform.extra.PLACE", builder.m);
                }
                if (builder.h != null) {
                    extras.putString("com.facebook.platform.extra.TITLE", builder.h);
                }
                if (builder.o != null) {
                    extras.putString("com.facebook.platform.extra.REF", builder.o);
                }
                // Always present, even when false.
                extras.putBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL", builder.p);
                if (!n.a(builder.n)) {
                    extras.putStringArrayList("com.facebook.platform.extra.FRIENDS", builder.n);
                }

                String action = c.d.r0.a_2.a(EnumSet.of(c.d.r0.a_2.i.SHARE_DIALOG));
                Activity builderActivity = builder.a;
                int actionVersion = c.d.r0.a_2.b(EnumSet.of(c.d.r0.a_2.i.SHARE_DIALOG));
                int protocolVersion = h.a(builderActivity, h.c_4.get(action), actionVersion);

                Intent intent = null;
                List<h.d_2> appInfos = h.c_4.get(action);
                if (appInfos != null) {
                    // Candidates are tried in list order, and the first that yields an Intent is
                    // used.
                    for (h.d_2 appInfo : appInfos) {
                        intent = h.a(builder.a,
                                new Intent().setAction("com.facebook.platform.PLATFORM_ACTIVITY")
                                        .setPackage(appInfo.a())
                                        .addCategory("android.intent.category.DEFAULT"), appInfo);
                        if (intent != null) {
                            break;
                        }
                    }
                }
                if (intent != null) {
                    intent.putExtras(extras)
                            .putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", protocolVersion)
                            .putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", action);
                }
                // Logs a Failed event, then throws c.d.n. publishStory does not catch it, so it
                // reaches the caller.
                if (intent == null) {
                    c.d.r0.a_2.a(builder.a, builder.d,
                            c.d.r0.a_2.a(action, extras.containsKey("com.facebook.platform.extra.PHOTOS")), "Failed");
                    throw new c.d.n("Unable to create Intent; this likely means the Facebook app is not installed.");
                }

                c.d.r0.a_2.f appCall = builder.c_4;
                appCall.b = intent;
                appCall.b.putExtra("com.facebook.platform.protocol.CALL_ID", appCall.a.toString());

                // Present the share dialog
                Activity activity = builder.a;
                Fragment fragment = builder.d;
                c.d.r0.b_2 callback = new c.d.r0.b_2(builder);
                n0 helper = this.uiHelper;
                String callType = appCall.b.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION");
                // Completed is logged before the activity starts. If callback.a fails after this,
                // the failure is rethrown as c.d.n and no activity is started.
                c.d.r0.a_2.a(activity, fragment, c.d.r0.a_2.a(callType, appCall.b.hasExtra("com.facebook.platform.extra.PHOTOS")), "Completed");
                try {
                    callback.a(activity);
                } catch (Exception e) {
                    throw new c.d.n(e);
                }
                // With no fragment on the builder, the activity starts it; either way the request
                // code is appCall.c.
                if (fragment != null) {
                    fragment.startActivityForResult(appCall.b, appCall.c);
                } else {
                    activity.startActivityForResult(appCall.b, appCall.c);
                }
                // Any call already held in helper.e is cleared first, so only the newest call
                // stays tracked.
                if (helper.e != null) {
                    helper.a((c.d.r0.a_2.c_2) null);
                }
                helper.e = appCall;
                return;
            }
            else
            {
                // Fallback: publish the post using the feed dialog
                Bundle params = new Bundle();
                params.putString("name", name);
                params.putString("caption", caption);
                params.putString("description", description);
                params.putString("link", link);
                params.putString("picture", picture);

                g.d_2 feedDialog = new g.f(this.getActivity(),
                        f0.l(),
                        params);
                feedDialog.f = new g.g_2() {

                    @Override
                    public void a(Bundle values, c.d.n exception) {
                        Toast toast = null;
                        // A result with no exception but no post_id is reported as a cancel, the
                        // same as an exception of type p.
                        if (exception == null) {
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
                        } else if (exception instanceof p) {
                            toast = Toast.makeText(getActivity().getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(getActivity().getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                };

                feedDialog.a().show();
            }
        }
    }
}

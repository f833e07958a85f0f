/*
 * Email signup screen. A TextWatcher keeps the done button enabled only while the field holds a
 * well-formed email address. Pressing done hides the keyboard, saves the email under
 * WELCOME_EMAIL, logs a Flurry "registered" event, posts the email as JSON to a list members
 * endpoint through AsyncHttpClient with a SignupCallback, and removes the fragment. The privacy
 * button opens PrivacyPolicyActivity, and a Flurry "visit" event is logged when the view is
 * created.
 */
package app.home.onboarding;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.drink.ConnectionState;
import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.PrivacyPolicyActivity;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends Fragment implements View.OnClickListener, TextWatcher {

    public Button doneButton;
    public Button privacyButton;
    public EditText emailField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);

        doneButton = (Button) v.findViewById(R.id.done_button_id);
        privacyButton = (Button) v.findViewById(R.id.privacy_button_id);

        doneButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        emailField = (EditText) v.findViewById(R.id.email_edit_text_id);

        emailField.addTextChangedListener(this);

        // Starts disabled because an empty field is not an email; afterTextChanged turns it on
        // once the text matches.
        doneButton.setEnabled(false);

        return v;
    }

    @Override
    public void onClick(View view) {
        if(view == doneButton) {

            InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the email field's window token before the fragment
            // removes itself.
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            Preferences.getInstance().setString("WELCOME_EMAIL", emailField.getText().toString());

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("email", emailField.getText().toString());
            FlurryAgent.logEvent("registered", articleParams);

            String url = "https://a.klaviyo.com/api/v2/list/LIST_ID/members";

            HttpPost post = new HttpPost(url);

            //Encoding POST data
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_key", "YOUR_KLAVIYO_PUBLIC_API_KEY");
                // Body shape: {"api_key": ..., "profiles": {"email": <field text>}}.
                jsonObject.put("profiles", new JSONObject().put("email", emailField.getText().toString()));

                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                post.setEntity(stringEntity);
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }

            // If building the body threw, no entity was set, so post.getEntity() returns null and
            // the request is still sent.
            SignupCallback handler = new SignupCallback(this);
            AsyncHttpClient client = new AsyncHttpClient();
            // Only the entity is taken from the HttpPost; it has no request headers of its own,
            // and the content type is passed as a separate argument.
            client.post(ConnectionState.getInstance().context, url, post.getAllHeaders(), post.getEntity(), "application/json", handler);

            getActivity().getWindow().setSoftInputMode
                    (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Removal runs right after the asynchronous post starts, so the response arrives with
            // the screen already gone.
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }

        if(view == privacyButton){
            Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmail = false;
        String text = s.toString();
        if(!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches())
            isEmail = true;

        if(isEmail) {
            doneButton.setEnabled(true);
        }else{
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Flurry
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", articleParams);
    }
}

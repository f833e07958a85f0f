/*
 * Shows the about screen. It inflates its layout and turns the website, questions and email text
 * views into tappable links built from string resources. It also opens and closes a Flurry
 * analytics session as the activity starts and stops.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.AboutRenbeTecView;
import com.flurry.android.FlurryAgent;

public class AboutRenbeTecActivity extends Activity {

    public AboutRenbeTecView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.view = (AboutRenbeTecView) View.inflate(this, R.layout.activity_about_renbetec, null);
        this.setContentView(view);

        // website
        TextView website = (TextView) findViewById(R.id.about_renbetec_website);
        String websiteUrl = this.getString(R.string.about_website);
        String websiteText = "<a href=\"http://" + websiteUrl + "\">" + websiteUrl + "</a>";
        website.setText(Html.fromHtml(websiteText));
        website.setMovementMethod(LinkMovementMethod.getInstance());

        // questions and experiences
        TextView questions = (TextView) findViewById(R.id.about_renbetec_questions);
        String questionsText = this.getString(R.string.about_questions);
        // The questions string goes through Html.fromHtml as it is, so any anchor markup it holds
        // becomes a link, and LinkMovementMethod is what lets those links respond to taps.
        questions.setText(Html.fromHtml(questionsText));
        questions.setMovementMethod(LinkMovementMethod.getInstance());

        // email
        TextView email = (TextView) findViewById(R.id.about_renbetec_email);
        String emailText = this.getString(R.string.about_email);
        String emailHtml = "<a href=\"" + emailText + "\">" + emailText + "</a>";
        email.setText(Html.fromHtml(emailHtml));
        // Linkify.ALL scans the rendered text for web addresses, email addresses, phone numbers
        // and map addresses and makes each one tappable.
        Linkify.addLinks(email, Linkify.ALL);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each stretch in which the activity is started
        // counts as one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}

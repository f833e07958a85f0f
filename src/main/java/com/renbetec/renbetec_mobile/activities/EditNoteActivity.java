package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits a note passed in as "note" and returns it as "EditNote.return" when the user goes back or
 * presses Home.
 */
public class EditNoteActivity extends Activity {

    public RelativeLayout rootLayout;
    public String noteText;

    /**
     * Reads the live text when the layout exists, otherwise returns the last stored value.
     */
    public String getNoteText() {
        if (rootLayout != null) {
            EditText notesEditText = (EditText) rootLayout.findViewById(R.id.notes_edit_text);
            noteText = notesEditText.getText().toString();
        }
        return noteText;
    }

    public void setNoteText(String inputText) {
        noteText = inputText;
        if (rootLayout != null) {
            EditText notesEditText = (EditText) rootLayout.findViewById(R.id.notes_edit_text);
            notesEditText.setText(inputText);
        }
    }

    @Override
    public void onBackPressed() {

        // Create an intent to send data back to our parent activity
        Intent myIntent = getIntent();

        // Return the edited note to the calling activity
        myIntent.putExtra("EditNote.return", getNoteText());

        // When this activity is nested, the result is set on the parent so the caller receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, myIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, myIntent);
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Extract data from the calling activity
        Bundle extras = getIntent().getExtras();

        setTitle(R.string.result_notes);

        // Instantiate the root layout for this activity
        rootLayout = (RelativeLayout) View.inflate(this, R.layout.fragment_add_note, null);
        setContentView(rootLayout);
        // The activity must be started with extras, because getExtras() returns null otherwise.
        setNoteText(extras.getString("note"));

        final EditText notesEditText = (EditText) rootLayout.findViewById(R.id.notes_edit_text);

        if (noteText != null) {
            notesEditText.setText(noteText);
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("activity", rootLayout.toString());
        FlurryAgent.logEvent("visit", parameters);
        
        // Bring up the keyboard for notes entry immediately upon page load
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the keyboard follow 100 ms later through the handler, once the view is in its
        // window (before that it has no window token and the request is ignored).
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                notesEditText.requestFocus();
                imm.toggleSoftInputFromWindow(notesEditText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }, 100);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Home returns the note the same way back does.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

}

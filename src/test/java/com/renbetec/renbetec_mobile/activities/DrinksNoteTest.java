package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.Button;
import android.widget.EditText;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Editing a reading's note from the metadata page: the note goes in, the edited note comes back
 * with Back or Home and shows on the page's note button.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksNoteTest extends DrinksTestSupport {

    @Test
    public void editedNoteComesBackToThePage() {
        reading.note = "Two beers";
        page.refresh();
        assertEquals("Note: Two beers", noteButton());

        IntentForResult started = tapOnPage(R.id.metadata_page_edit_note_button);
        assertEquals(3617, started.requestCode);
        EditNoteActivity editor = open(EditNoteActivity.class, started);
        EditText text = (EditText) editor.findViewById(R.id.notes_edit_text);
        assertEquals("Two beers", text.getText().toString());
        text.append(" and a shot at the game");
        editor.onBackPressed();
        returnToPage(started, editor);
        assertEquals("Two beers and a shot at the game", reading.note);
        assertEquals("Note: Two beers and a shot at the game", noteButton());

        // Emptying the note and leaving with Home brings back the page's invitation to add one.
        started = tapOnPage(R.id.metadata_page_edit_note_button);
        editor = open(EditNoteActivity.class, started);
        ((EditText) editor.findViewById(R.id.notes_edit_text)).setText("");
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, editor.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(editor).clickMenuItem(android.R.id.home);
        returnToPage(started, editor);
        assertEquals("", reading.note);
        assertEquals("Add a note", noteButton());

        // An editor closed without an answer leaves the note as it was.
        started = tapOnPage(R.id.metadata_page_edit_note_button);
        editor = open(EditNoteActivity.class, started);
        editor.finish();
        returnToPage(started, editor);
        assertEquals("Add a note", noteButton());
    }

    private String noteButton() {
        return ((Button) page.rootView.findViewById(R.id.metadata_page_edit_note_button)).getText().toString();
    }
}

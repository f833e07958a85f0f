package app.bitmap;

import android.view.View;

import app.drink.Reading;

/**
 * Told when the reading shown in a view is tapped.
 */
public interface ReadingClickListener
{
    void onItemClick(View view, Reading reading);
}

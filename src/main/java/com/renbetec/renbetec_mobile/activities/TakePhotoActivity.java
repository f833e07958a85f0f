package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.TakePhotoView;
import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * Takes a photo through the camera app, shows it, and rotates it in 90 degree steps.
 */
public class TakePhotoActivity extends Activity 
{
	public TakePhotoView photoView;
	public Bitmap photoBitmap;
	public Uri photoUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Made again while the camera app was open, the screen still knows where the photo goes.
		if (savedInstanceState != null)
			photoUri = savedInstanceState.getParcelable("photoUri");

		photoView = (TakePhotoView)View.inflate(this, R.layout.activity_take_photo, null);
		
		setContentView(photoView);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	public void onSnapClicked(View view)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name is fixed, so each capture overwrites the last one. The image is read back
		// from photoUri, not from the returned intent. The camera app is handed the file through the
		// app's FileProvider, as Android refuses file:// Uris passed to another app.
		File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));

		photoUri = Uri.fromFile(file);
		
		// Start the activity - we handle returning below with onActivityResult
		startActivityForResult(intent, 2826); 
	}
	
	public void onRotateClicked(View view)
	{
		// Does nothing until a photo has loaded.
		if(photoBitmap != null)
		{
			Matrix matrix = new Matrix();
			// Each tap makes a new rotated bitmap with width and height swapped, e.g. 640x480
			// becomes 480x640.
			matrix.postRotate(90);

			photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
			
			ImageView imageView = (ImageView)findViewById(R.id.imageView);
			imageView.setImageBitmap(photoBitmap);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 2826) // request code used by onSnapClicked
		{ 
			if (resultCode == RESULT_OK) 
			{
				getContentResolver().notifyChange(photoUri, null);

				ContentResolver cr = getContentResolver();

				try 
				{
					// On any failure the message is toasted and photoBitmap keeps its previous
					// value.
					photoBitmap = MediaStore.Images.Media.getBitmap(cr, photoUri);
					
					ImageView imgView = (ImageView)findViewById(R.id.imageView);
					imgView.setImageBitmap(photoBitmap);
				} 
				catch (Exception e) 
				{
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// No items are inflated, so the menu stays empty. The action bar home button still reaches
		// onOptionsItemSelected.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	if(item.getItemId() == android.R.id.home)
    	{
    		NavUtils.navigateUpFromSameTask(this);
    		
    		return true;
    	}
    	
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}

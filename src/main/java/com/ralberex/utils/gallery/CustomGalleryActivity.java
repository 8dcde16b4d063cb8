/*
 * Shows a single GalleryFoldersActivity fragment with both flags false, passing the launching
 * intent's extras to it as arguments. When a child screen returns RESULT_OK, its data is passed
 * back unchanged and this screen closes.
 */
package com.ralberex.utils.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.utils.LogUtils;

public class CustomGalleryActivity extends BaseActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos_gallery);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = getIntent().getExtras();
		GalleryFoldersActivity fragment = new GalleryFoldersActivity(new boolean[]{false,false});

		// Without extras the fragment gets no arguments at all.
		if (bundle != null) 
		{
			fragment.setArguments(bundle);
		}
		fragmentTransaction.replace(R.id.content_layout, fragment);
		fragmentTransaction.commit();
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(resultCode, resultCode, data);
        LogUtils.infoMsg("onactivity result called"+data);
        // Other result codes keep this screen open.
        if (resultCode == RESULT_OK) {
        	
        	setResult(RESULT_OK, data);
        	finish();
        }
    }

	
}

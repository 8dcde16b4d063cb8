/*
 * Follows one picture from creating an alarm, through the gallery folder and file screens and the
 * square crop, back to the alarm-content screen. Each screen is started by hand from the intent
 * its predecessor recorded. The content activity is kept as an ActivityController so the crop's
 * intent can be delivered to it with newIntent. The result is checked on screen, by decoding the
 * saved file, and by its folder.
 */
package com.ralberex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.alarm.CreatAlarmContentActivity;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.utils.camera.CustomGallery;
import com.ralberex.utils.gallery.GalleryFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** §1.15: a picture from the gallery (folders, files, square crop) becomes an alarm's content. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends StandInTest {


    @Test
    public void galleryPictureIsCroppedSquareAndBecomesTheAlarmsContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 900 by 600 picture in a "Holidays" folder gives the crop a non-square source and a
        // folder name to tap.
        LoggedInSupport.galleryPicture("Holidays", "beach.png", 900, 600);
        LoggedInSupport.logIn(server, "painter@example.com", "Pia Painter");
        CreateAlarmTypeActivity type = Robolectric.buildActivity(CreateAlarmTypeActivity.class).setup().get();
        ((EditText) type.findViewById(R.id.alarm_name)).setText("Beach day");
        // The duration control starts CreatAlarmContentActivity, read back here as the next
        // started activity.
        type.findViewById(R.id.alarm_duration).performClick();
        ActivityController<CreatAlarmContentActivity> content = Robolectric.buildActivity(CreatAlarmContentActivity.class,
                shadowOf(type).getNextStartedActivity()).setup();

        content.get().findViewById(R.id.chatmedialayout).performClick();
        // The upload entry in the media dialog starts CustomGallery for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(content.get()).getNextStartedActivityForResult();
        CustomGallery gallery = Robolectric.buildActivity(CustomGallery.class, toGallery.intent).setup().get();
        GridView folders = (GridView) LoggedInSupport.shownView(gallery.findViewById(R.id.viewpager), R.id.gallery_folder);
        LoggedInSupport.tapRow(folders, "Holidays");
        Intent toFiles = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Choosing a folder starts the files screen for a result and finishes the folder screen at
        // once.
        assertTrue(gallery.isFinishing());
        GalleryFilesActivity files = Robolectric.buildActivity(GalleryFilesActivity.class, toFiles).setup().get();
        assertEquals("Holidays", ((TextView) files.findViewById(R.id.screen_title)).getText().toString());
        ((GridView) files.findViewById(R.id.gallery_files)).performItemClick(null, 0, 0);
        CropImage crop = Robolectric.buildActivity(CropImage.class, shadowOf(files).getNextStartedActivityForResult().intent).setup().get();
        // The crop does not return a result here. It starts an activity carrying imagePath and
        // finishes, and that intent is handed to the still-open content screen.
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertTrue(crop.isFinishing());
        content.newIntent(back);

        assertEquals("Content", ((TextView) content.get().findViewById(R.id.chatmediatext)).getText().toString());
        assertEquals(View.VISIBLE, content.get().findViewById(R.id.thumbnailImage).getVisibility());
        Bitmap picture = BitmapFactory.decodeFile(back.getStringExtra("imagePath"));
        // The 900 by 600 source comes out as a 500 by 500 file, saved in a folder ending in
        // Images/Sent.
        assertEquals(500, picture.getWidth());
        assertEquals(500, picture.getHeight());
        assertTrue(new File(back.getStringExtra("imagePath")).getParentFile().getPath().endsWith("Images/Sent"));
    }
}

/*
 * Shows one track's details: its date, an editable title, tabs over a pager of detail pages and a
 * menu button. The track comes from the static track field, which must be set before the activity
 * starts. onCreate gives it to the view model and refreshes it before any view reads it. Photos
 * returned from the camera or gallery under request code 87 are added to the same track.
 */
package org.oscim.trackdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import base.BaseActivity;

import menus.TrackMenuClickListener;

import java.util.Date;

import org.oscim.app.App;

import tracks.Track;
import tracks.TrackManager;

import details.TitleEditorActionListener;
import details.TrackDetailsPagerAdapter;
import details.TrackDetailsViewModel;

import bravavan.com.R;

import format.Formats;

public class TrackDetailsActivity extends BaseActivity {

    public static TrackManager sharedState = null;
    /**
     * Static, so every instance shares it and it persists while the process lives.
     */
    public static Track track = null;

    public TextInputEditText titleField;
    public TabLayout tabs;

    /**
     * Target of a camera capture, read back in onActivityResult when the result carries no intent.
     */
    public Uri photoUri;

    /**
     * Modal dialog whose single OK button only dismisses it.
     */
    public final void showAlert(final String title, final String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TrackDetailsActivity",
                String.format("onActivityResult requestCode: %d, resultCode: %s",
                        requestCode, Activity.RESULT_OK == resultCode ? "ok" : "nok:" + resultCode));
        // Results that are not RESULT_OK are only logged, and 87 is the only request code handled.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 87:
                    // A null intent means the photo is at photoUri, and any exception here, such
                    // as a null photoUri, becomes an alert instead of a crash.
                    if (data == null) {
                        // taken by camera
                        try {
                            final String photoPath = photoUri.toString();
                            Log.d("TrackDetailsActivity", "add new photo file from: " + photoPath);
                            track.addPhoto(photoPath);
                        } catch (final Exception e) {
                            showAlert(App.context.getString(R.string.add_new_photo), "Exception\n" + e.getMessage());
                        }
                    } else {
                        // taken from gallery
                        try {
                            // The gallery URI's string form is stored as the photo path.
                            final String photoPath = data.getData().toString();
                            Log.d("TrackDetailsActivity", "add existing photo file from: " + photoPath);
                            track.addPhoto(photoPath);
                        } catch (final Exception e) {
                            showAlert(App.context.getString(R.string.add_gallery_photo), "Exception\n" + e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TrackDetailsActivity", "onCreate");

        setContentView(R.layout.track_details);

        // With no track nothing can be shown, so the activity closes before any view is bound.
        if (track == null) {
            Log.e("TrackDetailsActivity", "no track");
            finish();
            return;
        }

        final TrackDetailsViewModel viewModel = viewmodels.ModelProvider.of(this).get(TrackDetailsViewModel.class);
        // The view model gets the same object that is refreshed on the next line, so it sees the
        // refreshed data.
        viewModel.track = track;
        track.refresh();

        final TextView date = findViewById(R.id.date);
        // Date(long) takes milliseconds since the epoch, so getStartTime is read as such.
        date.setText(Formats.formatDate(new Date(track.getStartTime())));

        titleField = findViewById(R.id.editTitle);
        titleField.setText(track.title);
        titleField.setOnEditorActionListener(new TitleEditorActionListener(this));

        // initialise view pager
        final ViewPager viewPager = findViewById(R.id.view_pager);
        final int pageCount;
        // Only tracks that are recorded, not imported and not routes get five pages, and any other
        // track gets two.
        if (!track.isRoute() && track.isRecorded() && !track.isImported()) {
            pageCount = 5;
        } else {
            pageCount = 2;
        }
        viewPager.setAdapter(new TrackDetailsPagerAdapter(getSupportFragmentManager(), pageCount));

        // add tabs
        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // open details page as default
        tabs.getTabAt(0).select();

        // Icons are set only for tabs that exist: with two pages, only tabs 0 and 1 get icons and
        // getTabAt is never called for 2 to 4.
        if (0 < pageCount)
            tabs.getTabAt(0).setIcon(R.drawable.ic_info_outline_black_24dp);
        if (1 < pageCount)
            tabs.getTabAt(1).setIcon(R.drawable.ic_photo_camera_black_24dp);
        if (2 < pageCount)
            tabs.getTabAt(2).setIcon(R.drawable.ic_show_chart_black_24dp);
        if (3 < pageCount)
            tabs.getTabAt(3).setIcon(R.drawable.ic_flash_on_black_24dp);
        if (4 < pageCount)
            tabs.getTabAt(4).setIcon(R.drawable.ic_place_black_24dp);

        final ImageButton share = findViewById(R.id.menu);
        // TrackMenuClickListener handles clicks on the menu button and receives this activity.
        share.setOnClickListener(new TrackMenuClickListener(this));
    }
}

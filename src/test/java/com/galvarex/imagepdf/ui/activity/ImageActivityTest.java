/*
 * Drives the image picker, ImageActivity, the way a user reaches it. launchAndScan presses the add
 * button on MainActivity and opens the picker with the intent that button started. It then runs
 * the ImageDataService that the picker asked for by hand and waits for the photo grid to get its
 * adapter. Two statics link the steps: ImageDataService.isComplete, cleared before each launch,
 * and ImageActivity.selectPhotoList, which the assertions read.
 */
package com.galvarex.imagepdf.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.AppTestSupport;
import com.galvarex.imagepdf.MainActivity;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.service.ImageDataService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.media.MediaIndexProvider;

public class ImageActivityTest extends AppTestSupport {
    /**
     * Base time in milliseconds; adding multiples of 60_000 (one minute) gives files distinct
     * times, and in the first test the later file, a.png, is grid row 0.
     */
    static final long T0 = 1_700_000_000_000L;
    private ImageActivity screen;
    private RecyclerView grid;

    /** Opens the picker from the main screen; the test plays the system that runs the scan. */
    private void launchAndScan() throws Exception {
        // The flag is static, so a value left by an earlier test would carry over; clearing it
        // leaves only the scan run below to set it.
        ImageDataService.isComplete = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_add).performClick();
        Intent picker = nextStarted();
        screen = Robolectric.buildActivity(ImageActivity.class, picker).setup().get();
        // Robolectric records a started service without running it. So the test waits for the
        // picker's request, creates the service from that intent and delivers one start command
        // (flags 0, start id 1) itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(ImageDataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        grid = screen.findViewById(R.id.recycler_view);
        // Waiting for the adapter is how the helper knows the scan result has reached the picker.
        waitFor(() -> grid.getAdapter() != null);
        idle();
    }

    /** A media index that refuses the images, as it does without the storage permission. */
    public static class RefusingIndex extends MediaIndexProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().contains("images")) {
                throw new SecurityException("no access to the images");
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * getChildAt takes a child index, which matches the adapter position only while the grid is
     * scrolled to its top, as with these short lists.
     */
    private void tapPhoto(int position) {
        grid.getChildAt(position).findViewById(R.id.image_view).performClick();
        idle();
    }

    @Test
    public void picksPhotosIntoTheStripAndGoesOnWithThem() throws Exception {
        image("DCIM/Camera", "a.png", 40, 30, T0 + 60_000);
        image("Pictures/Trip", "b.png", 30, 40, T0);
        launchAndScan();
        RecyclerView strip = screen.findViewById(R.id.select_recycler_view);
        View stripBox = screen.findViewById(R.id.lout_image_select);
        assertEquals(View.GONE, stripBox.getVisibility());
        // Tapping row 1 twice unselects it again (size 1), and the third tap reselects it, showing
        // the strip with both photos and the check mark on row 0.
        tapPhoto(0);
        tapPhoto(1);
        tapPhoto(1);
        assertEquals(1, ImageActivity.selectPhotoList.size());
        tapPhoto(1);
        assertEquals(View.VISIBLE, stripBox.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_select_image).getVisibility());

        // Tapping the first strip item, a.png, removes it from the selection and clears its grid
        // check mark.
        strip.getChildAt(0).performClick();
        idle();
        assertEquals(1, ImageActivity.selectPhotoList.size());
        assertEquals("b.png", ImageActivity.selectPhotoList.get(0).getFileName());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_select_image).getVisibility());

        // Back with a non-empty selection clears it instead of closing the picker.
        screen.onBackPressed();
        idle();
        assertTrue(ImageActivity.selectPhotoList.isEmpty());
        assertEquals(View.GONE, stripBox.getVisibility());
        assertFalse(screen.isFinishing());

        tapPhoto(0);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(SelectImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("a.png", ImageActivity.selectPhotoList.get(0).getFileName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanPutsAllImagesFirstLeavesOutEmptyFilesAndTheSpinnerFilters() throws Exception {
        image("DCIM/Camera", "a.png", 40, 30, T0 + 120_000);
        image("Pictures/Trip", "b.png", 30, 40, T0 + 60_000);
        image("Pictures/Trip", "c.png", 30, 30, T0);
        put("Pictures/Trip", "empty.png", T0, new byte[0]);
        put("Pictures/Trip", "notes.pdf", T0, new byte[]{1});
        launchAndScan();
        Spinner spinner = screen.findViewById(R.id.navigationSpinner);
        SpinnerAdapter folders = spinner.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < folders.getCount(); i++) {
            names.add(folders.getItem(i));
        }
        // Only the three images are listed: the zero-byte PNG and the PDF are left out. The
        // spinner lists All Images first, then one entry per folder, named by its last path
        // segment.
        assertEquals(asList("All Images", "Camera", "Trip"), names);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Position 2 is Trip (b.png, c.png), 1 is Camera (a.png), 0 is all three again.
        spinner.setSelection(2);
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        spinner.setSelection(1);
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        spinner.setSelection(0);
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void thePickerStopsWaitingWhenTheScanFailsOrCannotStart() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // RxJava hands errors it cannot deliver to this handler, so an empty list shows the failed
        // scan was handled inside the picker.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            Robolectric.setupContentProvider(RefusingIndex.class, "media");
            // With the refusing index, launchAndScan returning at all means the grid still got its
            // adapter.
            launchAndScan();
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }

        // Without the storage permission, the picker, built here with no intent, must still hide
        // its progress bar.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageDataService.isComplete = false;
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class).setup().get();
        waitFor(() -> picker.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }
}

/*
 * Checks the screen that orders, crops and converts the selected photos. The @Before method fills
 * the static ImageActivity.selectPhotoList with three PNGs, and launch builds SelectImageActivity
 * over them. Conversions go through the BottomSheetFragment that the convert button opens, and a
 * successful one finishes the screen. The PDF lands in Download/<app name> under external storage
 * and is read back with iText's PdfReader. Quality and orientation saved through
 * PreferencesManager stay set across launches within a test, which the landscape and menu tests
 * rely on.
 */
package com.galvarex.imagepdf.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.AppTestSupport;
import com.galvarex.imagepdf.MainActivity;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.model.PhotoData;
import com.galvarex.imagepdf.utils.BottomSheetFragment;
import com.galvarex.imagepdf.utils.PreferencesManager;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectImageActivityTest extends AppTestSupport {
    private SelectImageActivity screen;
    private RecyclerView list;

    @Before
    public void selectPhotos() throws Exception {
        // A new list each time, since the field is static and would otherwise keep an earlier
        // test's photos.
        ImageActivity.selectPhotoList = new ArrayList<>();
        for (String name : asList("wide", "tall", "square")) {
            // Width by height: wide is 200x100, tall 100x200, square 200x200.
            File file = image("Pictures", name + ".png", name.equals("tall") ? 100 : 200, name.equals("wide") ? 100 : 200, 0);
            PhotoData photo = new PhotoData();
            photo.setFilePath(file.getPath());
            photo.setFileName(file.getName());
            ImageActivity.selectPhotoList.add(photo);
        }
        launch();
    }

    /**
     * Each call builds a new screen; convert calls it because a successful conversion finishes the
     * screen it ran on.
     */
    private void launch() {
        screen = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        list = screen.findViewById(R.id.recycler_view);
        idle();
    }

    private List<String> order() {
        List<String> names = new ArrayList<>();
        for (PhotoData photo : screen.selectPhotoList) {
            names.add(photo.getFileName());
        }
        return names;
    }

    /**
     * Takes the first fragment to be the sheet, so nothing else may be added before it; returning
     * its view lets the test fill the sheet's fields directly.
     */
    private View openSheet() {
        screen.findViewById(R.id.btn_convert_pdf).performClick();
        idle();
        return ((BottomSheetFragment) screen.getSupportFragmentManager().getFragments().get(0)).requireView();
    }

    private File output(String name) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + appName + "/" + name);
    }

    /** Converts the selection through the bottom sheet and waits until the screen closes. */
    private File convert(String name, String password, boolean margins) throws Exception {
        launch();
        View sheet = openSheet();
        ((EditText) sheet.findViewById(R.id.edt_name)).setText(name);
        if (password != null) {
            sheet.findViewById(R.id.img_check_pass).performClick();
            ((EditText) sheet.findViewById(R.id.edt_pass)).setText(password);
        }
        if (margins) {
            sheet.findViewById(R.id.img_margin).performClick();
        }
        sheet.findViewById(R.id.btn_convert).performClick();
        waitFor(screen::isFinishing);
        return output(name + ".pdf");
    }

    /** Width and height of the image drawn on each page, from the page's content stream. */
    private static List<String> pages(PdfReader reader) throws Exception {
        List<String> pages = new ArrayList<>();
        // Matches the first cm operator with no rotation or skew, whose first and fourth numbers
        // are the drawn width and height in points. For example, wide on plain A4 reads 595 and
        // 297.5, which rounds to 595x298.
        Pattern cm = Pattern.compile("([\\d.]+) 0 0 ([\\d.]+) [\\d.]+ [\\d.]+ cm");
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // ISO-8859-1 maps each content byte to exactly one char, so any byte sequence decodes
            // and the operator text stays readable.
            Matcher image = cm.matcher(new String(reader.getPageContent(page), "ISO-8859-1"));
            assertTrue(image.find());
            pages.add(Math.round(Float.parseFloat(image.group(1))) + "x" + Math.round(Float.parseFloat(image.group(2))));
        }
        return pages;
    }

    @Test
    public void upDownAndDragSetTheOrder() throws Exception {
        // Down on row 0 swaps wide and tall; up on row 2 then moves square above wide.
        list.getChildAt(0).findViewById(R.id.btn_down).performClick();
        idle();
        assertEquals(asList("tall.png", "wide.png", "square.png"), order());
        list.getChildAt(2).findViewById(R.id.btn_up).performClick();
        idle();
        assertEquals(asList("tall.png", "square.png", "wide.png"), order());

        // a long press on the first row, then a drag down past the second
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second, longer than Android's long-press timeout, starts the drag before
        // any move is sent.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 15% of a row each bring the finger 1.5 rows down, past the second row,
            // so tall.png ends up below square.png.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle();
        assertEquals(asList("square.png", "tall.png", "wide.png"), order());
    }

    @Test
    public void cropReplacesThatPhotoWithTheCroppedPng() throws Exception {
        list.getChildAt(1).findViewById(R.id.iv_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Robolectric does not run the started activity, so the test builds it from the same
        // intent, presses Crop and hands its result code and intent back through receiveResult.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ArrayList<View> confirm = new ArrayList<>();
        cropScreen.getWindow().getDecorView().findViewsWithText(confirm, "Crop", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        PhotoData cropped = screen.selectPhotoList.get(1);
        // The crop is saved under the cache dir as a PNG; width 100 matches tall.png, whose whole
        // image is kept.
        assertTrue(cropped.getFilePath().startsWith(screen.getCacheDir().getPath()));
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getFilePath(), png);
        assertEquals("image/png", png.outMimeType);
        assertEquals(100, png.outWidth);
        assertEquals(asList("wide.png", cropped.getFileName(), "square.png"), order());
    }

    @Test
    public void convertWritesThePdfAndPutsItOnTopOfTheMainList() throws Exception {
        // One PDF exists before the main list loads, so after the conversion the list must hold
        // two, with the new one first.
        pdf("older.pdf", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        File pdf = convert("My scan", null, false);
        assertEquals("Cretae pdf successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new PdfReader(pdf.getPath()).getNumberOfPages());
        // Runs queued main-thread work so the main screen's list can take in the new file before
        // it is checked.
        idle();
        RecyclerView pdfs = main.findViewById(R.id.recyclerview);
        assertEquals(2, pdfs.getAdapter().getItemCount());
        assertEquals("My scan.pdf", ((TextView) pdfs.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());
    }

    @Test
    public void convertChecksTheNameTheFileAndThePassword() throws Exception {
        View sheet = openSheet();
        EditText name = sheet.findViewById(R.id.edt_name);
        // The sheet fills in a default name beginning with the app name, a space and 20.
        assertTrue(name.getText().toString().startsWith(appName + " 20"));
        name.setText("");
        sheet.findViewById(R.id.btn_convert).performClick();
        assertEquals("Pdf name can't be empty.", ShadowToast.getTextOfLatestToast());

        pdf("taken.pdf", 0);
        // Typing taken without the extension still hits taken.pdf, so .pdf is added before the
        // existence check.
        name.setText("taken");
        sheet.findViewById(R.id.btn_convert).performClick();
        assertEquals("This file already exists", ShadowToast.getTextOfLatestToast());

        name.setText("secret.pdf");
        sheet.findViewById(R.id.img_check_pass).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lout_pass).getVisibility());
        // With the password box shown but empty, the conversion is refused and the screen stays
        // open.
        sheet.findViewById(R.id.btn_convert).performClick();
        assertEquals("Please enter password!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) sheet.findViewById(R.id.edt_pass)).setText("pw");
        sheet.findViewById(R.id.btn_convert).performClick();
        waitFor(screen::isFinishing);
        assertTrue(output("secret.pdf").exists());
        // A name already ending in .pdf is kept as is rather than getting a second extension.
        assertFalse(output("secret.pdf.pdf").exists());
    }

    @Test
    public void pdfHasAPagePerPhotoInOrderWithMarginsLandscapeAndPasswordAsChosen() throws Exception {
        // A4 is 595 x 842 pt; each photo is scaled to fit inside the margins
        assertEquals(asList("595x298", "421x842", "595x595"), pages(new PdfReader(convert("plain", null, false).getPath())));
        // Margins take 30 pt off each side, so the limits become 535 by 782: wide gives 535x267.5,
        // rounded to 268, and tall 391x782.
        assertEquals(asList("535x268", "391x782", "535x535"), pages(new PdfReader(convert("margins", null, true).getPath())));
        PreferencesManager.saveOrientation(app, 3);
        // Orientation 3 is Landscape, so even the tall photo's page is 842x595: tall is now
        // limited by the 595 height (297.5 rounds to 298).
        assertEquals(asList("842x421", "298x595", "595x595"), pages(new PdfReader(convert("landscape", null, false).getPath())));

        // Without a password PdfReader throws BadPasswordException; the user password opens all 3
        // pages, and the string PDF Converter must not work as an owner password.
        File locked = convert("locked", "pw", false);
        try {
            new PdfReader(locked.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        assertEquals(3, new PdfReader(locked.getPath(), "pw".getBytes()).getNumberOfPages());
        try {
            new PdfReader(locked.getPath(), "PDF Converter".getBytes());
            fail("opened with a fixed owner password");
        } catch (BadPasswordException expected) {
        }
    }

    @Test
    public void aConvertAfterAFailedOneHasAPagePerPhotoOnce() throws Exception {
        View sheet = openSheet();
        // no such folder under Download/<app_name>: this try fails
        ((EditText) sheet.findViewById(R.id.edt_name)).setText("2026/12 receipts");
        sheet.findViewById(R.id.btn_convert).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());

        sheet = openSheet();
        ((EditText) sheet.findViewById(R.id.edt_name)).setText("2026-12 receipts");
        sheet.findViewById(R.id.btn_convert).performClick();
        waitFor(screen::isFinishing);
        // Three pages, not six: pages built during the failed try must not carry into this
        // document.
        assertEquals(3, new PdfReader(output("2026-12 receipts.pdf").getPath()).getNumberOfPages());
    }

    @Test
    public void qualityAndOrientationMenusSaveTheChoice() throws Exception {
        View sheet = openSheet();
        TextView quality = sheet.findViewById(R.id.txt_quality);
        TextView orientation = sheet.findViewById(R.id.txt_orientation);
        // Labels shown before any choice is made in this test.
        assertEquals("Original", quality.getText().toString());
        assertEquals("Auto", orientation.getText().toString());

        sheet.findViewById(R.id.lout_quality).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.lout_menu_low).performClick();
        // Picking a menu item closes its popup.
        assertFalse(menu.isShowing());
        sheet.findViewById(R.id.lout_orientation).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lout_menu_Landscape).performClick();
        assertEquals("Low", quality.getText().toString());
        assertEquals("Landscape", orientation.getText().toString());
        // The choices are stored as numbers: Low as 1, Landscape as 3.
        assertEquals(1, PreferencesManager.getImageQuality(app));
        assertEquals(3, PreferencesManager.getOrientation(app));

        // A new screen reads the saved choices back into the labels.
        launch();
        sheet = openSheet();
        assertEquals("Low", ((TextView) sheet.findViewById(R.id.txt_quality)).getText().toString());
        assertEquals("Landscape", ((TextView) sheet.findViewById(R.id.txt_orientation)).getText().toString());
    }
}

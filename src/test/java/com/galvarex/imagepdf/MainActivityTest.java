package com.galvarex.imagepdf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.oncliclk.AddPdfEvent;
import com.galvarex.imagepdf.utils.PreferencesManager;
import com.galvarex.imagepdf.utils.RxBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestSupport {
    static final long T0 = 1_700_000_000_000L;
    private MainActivity main;
    private RecyclerView list;

    private void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        list = main.findViewById(R.id.recyclerview);
        idle();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_folder_name)).getText().toString());
        }
        return names;
    }

    private float rowY(int position) {
        View row = list.getChildAt(position);
        return row.getTop() + row.getHeight() / 2f;
    }

    private void search(String text) {
        main.findViewById(R.id.iv_search).performClick();
        ((EditText) main.findViewById(R.id.et_search)).setText(text);
        idle();
    }

    /** Drags the row's foreground to the left by the given share of its background's width. */
    private void swipe(int position, float share) {
        float width = list.getChildAt(position).findViewById(R.id.rowBG).getWidth();
        drag(list, list.getWidth() - 10, list.getWidth() - 10 - width * share, rowY(position));
    }

    private void tapOption(int position, int optionId) {
        View row = list.getChildAt(position);
        View option = row.findViewById(optionId);
        tap(list, row.getLeft() + row.findViewById(R.id.rowBG).getLeft() + option.getLeft() + option.getWidth() / 2f, rowY(position));
    }

    private void assertChooserFor(String action, File file) {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        Uri uri = Intent.ACTION_VIEW.equals(action) ? intent.getData() : intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file), uri);
    }

    @Test
    public void listsOnlyThePdfsOfTheAppFolderNewestFirst() throws Exception {
        pdf("old.pdf", T0);
        pdf("new.pdf", T0 + 60_000);
        pdf("empty.pdf", T0).delete();
        put(Environment.DIRECTORY_DOWNLOADS + "/" + appName, "empty.pdf", T0, new byte[0]);
        put(Environment.DIRECTORY_DOWNLOADS + "/" + appName, "notes.txt", T0, new byte[]{1});
        put(Environment.DIRECTORY_DOWNLOADS + "/Other", "other.pdf", T0 + 120_000, new byte[]{1});
        launch();
        assertEquals(asList("new.pdf", "old.pdf"), rows());
    }

    @Test
    public void searchFiltersByNameAndCloseOrBackClearsThenCloses() throws Exception {
        pdf("Invoice.pdf", T0);
        pdf("photos.pdf", T0 + 60_000);
        launch();
        View bar = main.findViewById(R.id.rl_search);
        EditText text = main.findViewById(R.id.et_search);
        search("INV");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(asList("Invoice.pdf"), rows());

        main.findViewById(R.id.iv_close).performClick();
        idle();
        assertEquals("", text.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(asList("photos.pdf", "Invoice.pdf"), rows());
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        search("zzz");
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_pdf_not_found).getVisibility());
        main.onBackPressed();
        idle();
        assertEquals("", text.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, rows().size());
        main.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tapOnARowOpensThatPdfAlsoWhileFiltered() throws Exception {
        pdf("a.pdf", T0 + 60_000);
        File b = pdf("b.pdf", T0);
        launch();
        tap(list, 100, rowY(1));
        assertChooserFor(Intent.ACTION_VIEW, b);

        search("b");
        tap(list, 100, rowY(0));
        assertChooserFor(Intent.ACTION_VIEW, b);
    }

    @Test
    public void swipeThenShareSendsThatPdf() throws Exception {
        pdf("a.pdf", T0 + 60_000);
        File b = pdf("b.pdf", T0);
        launch();
        View foreground = list.getChildAt(1).findViewById(R.id.rowFG);
        swipe(1, 1);
        assertEquals(-list.getChildAt(1).findViewById(R.id.rowBG).getWidth(), foreground.getTranslationX(), 0.5);
        tapOption(1, R.id.btn_share);
        assertChooserFor(Intent.ACTION_SEND, b);
        assertEquals(0, foreground.getTranslationX(), 0);

        search("b");
        swipe(0, 1);
        tapOption(0, R.id.btn_share);
        assertChooserFor(Intent.ACTION_SEND, b);
    }

    @Test
    public void swipeThenDeleteRemovesThatFileAndRowUntilNoneIsLeft() throws Exception {
        File a = pdf("a.pdf", T0 + 60_000);
        File b = pdf("b.pdf", T0);
        launch();
        search("b");
        swipe(0, 1);
        tapOption(0, R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(asList("a.pdf"), rows());

        swipe(0, 1);
        tapOption(0, R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.exists());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_pdf_not_found).getVisibility());
    }

    @Test
    public void rowStaysOpenOnlyPastHalfItsOptionsAndATapClosesIt() throws Exception {
        File a = pdf("a.pdf", T0);
        launch();
        View foreground = list.getChildAt(0).findViewById(R.id.rowFG);
        swipe(0, 0.4f);
        assertEquals(0, foreground.getTranslationX(), 0);
        swipe(0, 0.6f);
        assertTrue(foreground.getTranslationX() < 0);
        tap(list, 100, rowY(0));
        assertEquals(0, foreground.getTranslationX(), 0);
        assertNull(nextStarted());
        tap(list, 100, rowY(0));
        assertChooserFor(Intent.ACTION_VIEW, a);
    }

    @Test
    public void aNewPdfEventPutsItOnTop() throws Exception {
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_pdf_not_found).getVisibility());
        File first = pdf("first.pdf", T0 + 60_000);
        RxBus.getInstance().post(new AddPdfEvent(first.getPath()));
        idle();
        assertEquals(asList("first.pdf"), rows());
        File second = pdf("second.pdf", T0);
        RxBus.getInstance().post(new AddPdfEvent(second.getPath()));
        idle();
        assertEquals(asList("second.pdf", "first.pdf"), rows());
    }

    @Test
    public void backAsksForARatingUntilRatedThenConfirmsTheExit() throws Exception {
        launch();
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_btn).performClick();
        assertEquals("please click on 5 Star to give us rating on playstore.", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.star_3).performClick();
        rate.findViewById(R.id.rate_btn).performClick();
        Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertFalse(PreferencesManager.getRate(app));

        main.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.star_4).performClick();
        rate.findViewById(R.id.rate_btn).performClick();
        assertEquals(Uri.parse("market://details?id=com.galvarex.imagepdf"), nextStarted().getData());
        assertTrue(PreferencesManager.getRate(app));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingTheRateDialogLeavesTheApp() throws Exception {
        launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        assertTrue(main.isFinishing());
    }
}

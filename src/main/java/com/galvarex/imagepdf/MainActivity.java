/*
 * Main screen that lists the app's PDFs found through the device media index, and lets the user
 * search, open, share, delete and add them. On start a worker thread reads matching media rows
 * into pdfList, then the UI thread sorts them newest first and builds the adapter. PDFs created
 * later arrive as AddPdfEvent messages on the RxBus and are inserted at the top. pdfList is the
 * master list that search, row clicks, swipes and deletes all index into, while the adapter may
 * show a filtered copy of it. Back presses and the close icon step through the search bar first,
 * then an exit prompt or a rating dialog.
 */
package com.galvarex.imagepdf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.adapter.PdfAdapter;
import com.galvarex.imagepdf.ads.AdmobAdManager;
import com.galvarex.imagepdf.model.PdfModel;
import com.galvarex.imagepdf.oncliclk.AddPdfEvent;
import com.galvarex.imagepdf.ui.activity.ImageActivity;
import com.galvarex.imagepdf.ui.activity.SettingActivity;
import com.galvarex.imagepdf.utils.Constants;
import com.galvarex.imagepdf.utils.PreferencesManager;
import com.galvarex.imagepdf.utils.RecyclerTouchListener;
import com.galvarex.imagepdf.utils.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    private CardView btnAdd;
    private ImageView ivSearch, ivSetting;
    private EditText etSearch;
    private ImageView ivClose;
    private RelativeLayout rlSearch;
    private Toolbar toolbar;
    private RelativeLayout banner;
    private RecyclerView recyclerview;
    private ProgressBar progressBar;
    private PdfAdapter adapter;
    private TextView txt_pdf_not_found;
    /**
     * Master list of every PDF shown, newest first. It is filled by getDocumentList on a worker
     * thread and is otherwise changed on the UI thread by the bus handler, the sort and the delete
     * action. Adapter positions are mapped back into it with indexOf because the adapter may hold
     * a filtered copy.
     */
    private ArrayList<PdfModel> pdfList = new ArrayList<>();

    private ImageView search;
    /**
     * Created anew on each tap of the add button and used only there.
     */
    private AdmobAdManager admobAdManager;
    /**
     * Created anew by initRateDialog each time the rating dialog is shown, and dismissed by its
     * close icon or its rate button.
     */
    public Dialog rate_dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControls, because its findViewById calls look views up
        // in this layout.
        setContentView(R.layout.activity_main);
        initControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bus subscription that addEvent registered under this activity, so later
        // AddPdfEvents no longer reach the views of a destroyed screen.
        RxBus.getInstance().unSubscribe(this);
    }

    private void initControls() {
        btnAdd = findViewById(R.id.btn_add);
        etSearch = findViewById(R.id.et_search);
        ivClose = findViewById(R.id.iv_close);
        ivSearch = findViewById(R.id.iv_search);
        ivSetting = findViewById(R.id.iv_setting);
        progressBar = findViewById(R.id.progress_bar);
        recyclerview = findViewById(R.id.recyclerview);
        rlSearch = findViewById(R.id.rl_search);
        search = findViewById(R.id.search);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txt_pdf_not_found = findViewById(R.id.txt_pdf_not_found);

        // intView starts the background load and wires the listeners; addEvent then subscribes for
        // PDFs created afterwards.
        intView();
        addEvent();

    }

    public void addEvent() {
        // Listens for new PDFs on the shared RxBus and delivers each event on the main thread
        // because the handler touches views. distinctUntilChanged drops an event equal to the one
        // just before it, as judged by AddPdfEvent's equals. The subscription is stored under this
        // activity so onDestroy can cancel it.
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(AddPdfEvent.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged().subscribe(new Action1<AddPdfEvent>() {
                    @Override
                    public void call(AddPdfEvent addPdfEvent) {
                        // Logged as text, since a null message would throw before the null check
                        // below.
                        Log.e("AAAAA ", String.valueOf(addPdfEvent.getFilePath()));
                        // Events with a null or empty path, or with a path that is not an existing
                        // regular file, are ignored with no change to the views.
                        if (addPdfEvent.getFilePath() != null && !addPdfEvent.getFilePath().equalsIgnoreCase("")) {
                            File file = new File(addPdfEvent.getFilePath());
                            if (file.isFile()) {

                                if (file != null && file.getPath() != null) {
                                    // Only paths ending in lower-case .pdf are added. Other files
                                    // leave the list as it is, but the views below are still
                                    // refreshed.
                                    if (file.getPath().endsWith(".pdf")) {
                                        PdfModel pdfModel = new PdfModel();
                                        pdfModel.setName(file.getName());
                                        pdfModel.setPath(file.getPath());
                                        pdfModel.setSize(file.length());
                                        pdfModel.setIsad(false);
                                        pdfModel.setDateValue(file.lastModified());
                                        pdfModel.setAppType(Constants.getMimeTypeFromFilePath(file.getPath()));
                                        pdfModel.setSelected(false);
                                        pdfModel.setCheckboxVisible(false);
                                        // Inserted at index 0 so the newest file sits at the top,
                                        // matching the newest-first order of the initial load.
                                        pdfList.add(0, pdfModel);
                                    }
                                }

                                // If the initial load found nothing, no adapter exists yet, so the
                                // first added PDF builds it through setAdapter.
                                if (adapter != null) {
                                    adapter.setFilterlist(pdfList);
                                } else {
                                    setAdapter();
                                }

                                if (pdfList != null && pdfList.size() != 0) {
                                    recyclerview.setVisibility(View.VISIBLE);
                                    txt_pdf_not_found.setVisibility(View.GONE);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    txt_pdf_not_found.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("ERROR ", throwable.getMessage());
                    }
                }));

    }

    /**
     * Returns true when text ends with any of the given suffixes, compared case-sensitively; an
     * empty array gives false. Example: with {".pdf"}, "/x/a.pdf" is true but "/x/a.PDF" is false.
     * text must not be null, so the caller checks it first.
     */
    public boolean contains(String[] extensions, String text) {
        for (String ext : extensions) {
            if (text.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public void intView() {


        // Clears the splash flag two seconds (2000 ms) after this screen starts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Constants.isShplashScreen = false;
            }
        }, 2000);
        // The spinner stays visible until setAdapter hides it once the load finishes.
        progressBar.setVisibility(View.VISIBLE);

        // The media query runs on a plain worker thread so the UI thread is not blocked; getList
        // passes the result back to the UI thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getList();
            }
        }).start();


        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rlSearch.setVisibility(View.VISIBLE);
                // showSoftInput acts on the focused field, so focus is requested before the
                // keyboard is asked for.
                etSearch.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing takes two steps. With text present, a tap only clears it, which fires
                // filter("") and shows every entry again. A tap on an empty field hides the bar
                // and the keyboard and gives the adapter the full list.
                if (etSearch.getText() != null) {
                    if (etSearch.getText().toString() == null || etSearch.getText().toString().length() == 0 || etSearch.getText().toString().equalsIgnoreCase("")) {
                        rlSearch.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                        if (pdfList != null && pdfList.size() != 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                            txt_pdf_not_found.setVisibility(View.GONE);
                            adapter.setFilterlist(pdfList);
                        } else {
                            recyclerview.setVisibility(View.GONE);
                            txt_pdf_not_found.setVisibility(View.VISIBLE);

                        }


                    } else {
                        etSearch.setText("");
                    }

                }

            }
        });

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });


        // Every text change re-filters from pdfList, including the clearing done by setText("")
        // elsewhere.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An open search is closed first, so the list is unfiltered when the user comes
                // back from adding images.
                if (rlSearch.getVisibility() == View.VISIBLE) {
                    rlSearch.setVisibility(View.GONE);
                    etSearch.setText("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    if (pdfList != null && pdfList.size() != 0) {
                        recyclerview.setVisibility(View.VISIBLE);
                        txt_pdf_not_found.setVisibility(View.GONE);
                        adapter.setFilterlist(pdfList);
                    } else {
                        recyclerview.setVisibility(View.GONE);
                        txt_pdf_not_found.setVisibility(View.VISIBLE);
                    }
                }

                startActivity(new Intent(MainActivity.this, ImageActivity.class));
                admobAdManager = new AdmobAdManager();
                admobAdManager.loadInterstitialAd(MainActivity.this);

                // Constants.isFirsttimeshow picks which of the two ad calls follows the
                // interstitial load above.
                if (!Constants.isFirsttimeshow) {
                    admobAdManager.loadafterSplashInterstitialAd(MainActivity.this, null);
                } else {
                    admobAdManager.loadInterstitialAd(MainActivity.this, 4, null);
                }

            }
        });
    }

    //============== search work ================
    public void filter(String text) {
        // Builds a new list of the entries whose name contains text, ignoring case, so an empty
        // text matches every entry. Example: "rep" keeps "Report.pdf" and drops "Scan.pdf".
        // Nothing happens while pdfList is empty or the adapter does not exist yet. With no
        // matches, the empty message replaces the list but the adapter keeps its previous rows.
        ArrayList<PdfModel> dataModelList = new ArrayList<>();


        if (pdfList != null && pdfList.size() != 0) {
            if (adapter != null) {
                for (PdfModel dataModel : pdfList) {
                    if (dataModel.getName().toLowerCase().contains(text.toLowerCase())) {
                        dataModelList.add(dataModel);
                    }
                }
                if (dataModelList.size() != 0) {
                    recyclerview.setVisibility(View.VISIBLE);
                    txt_pdf_not_found.setVisibility(View.GONE);
                    adapter.setFilterlist(dataModelList);
                } else {
                    recyclerview.setVisibility(View.GONE);
                    txt_pdf_not_found.setVisibility(View.VISIBLE);
                }

            }

        }


    }

    public void setAdapter() {

        // Runs on the UI thread after the load or after the first bus event. The adapter and the
        // touch listener are created only when the list has entries; with an empty list the
        // adapter stays null, and the next added PDF calls this again.
        progressBar.setVisibility(View.GONE);
        if (pdfList != null && pdfList.size() != 0) {
            recyclerview.setVisibility(View.VISIBLE);
            txt_pdf_not_found.setVisibility(View.GONE);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));

            adapter = new PdfAdapter(this, pdfList);
            recyclerview.setAdapter(adapter);

            // Handles row taps and swipes; a swipe slides the rowFG view aside to expose the
            // delete and share buttons in rowBG.
            final RecyclerTouchListener touchListener = new RecyclerTouchListener(this, recyclerview);

            touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
                @Override
                public void onRowClicked(int position) {
                    // Row positions from the touch listener index the adapter's rows, which are a
                    // filtered copy while a search is active, so the row's entry is found in pdfList.
                    openPdf(pdfList.indexOf(adapter.getItem(position)));
                }

                @Override
                public void onIndependentViewClicked(int independentViewID, int position) {

                }

            }).setSwipeOptionViews(R.id.btn_delete, R.id.btn_share).setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                @Override
                public void onSwipeOptionClicked(int viewID, int position) {
                    // itemPos is the entry's index in pdfList, not its adapter row. It is resolved
                    // once at swipe time and reused when the dialog is confirmed.
                    final int itemPos = pdfList.indexOf(adapter.getItem(position));
                    if (viewID == R.id.btn_delete) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Are you sure do you want to delete it?");
                        // Not cancelable, so the dialog closes only through Yes or No.
                        builder.setCancelable(false);
                        builder.setPositiveButton(Html.fromHtml("<font color='#4a90e2'>Yes</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                File file = new File(pdfList.get(itemPos).getPath());
                                // The file is removed through the content resolver using its
                                // FileProvider URI, whose authority is the package name plus
                                // ".provider", and then through FileUtils. A failure in FileUtils
                                // is only printed.
                                getContentResolver().delete(FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", file), null, null);
                                try {
                                    FileUtils.deleteDirectory(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Scanning the old path lets the media index update its entry for
                                // it, so the next launch's query should not list it; the scan
                                // callback does nothing.
                                MediaScannerConnection.scanFile(MainActivity.this, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                                // Removed by the index captured before the dialog. The views then
                                // show the full, unfiltered list, or the empty message when
                                // nothing is left.
                                pdfList.remove(itemPos);
                                if (pdfList != null && pdfList.size() != 0) {
                                    recyclerview.setVisibility(View.VISIBLE);
                                    txt_pdf_not_found.setVisibility(View.GONE);
                                    adapter.setFilterlist(pdfList);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    txt_pdf_not_found.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        builder.setNegativeButton(Html.fromHtml("<font color='#4a90e2'>No</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else if (viewID == R.id.btn_share) {
                        sharePdf(itemPos);
                    }
                }
            });
            recyclerview.addOnItemTouchListener(touchListener);


            // Taps reported by the adapter itself open the file at that position of pdfList
            // through the same ACTION_VIEW chooser that openPdf uses.
            adapter.setOnItemClickListener(new PdfAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                    File file = new File(pdfList.get(position).getPath());
                    Uri path = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, Constants.getMimeTypeFromFilePath(file.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));

                }
            });
            adapter.setOnLongClickListener(new PdfAdapter.LongClickListener() {
                @Override
                public void onItemLongClick(int position, View v) {

                }
            });


        } else {
            recyclerview.setVisibility(View.GONE);
            txt_pdf_not_found.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shares one pdfList entry through a chooser. The file goes as EXTRA_STREAM behind a
     * FileProvider content URI, with the app name as subject and this package's store page as
     * text. itemPos must be a valid index into pdfList.
     */
    private void sharePdf(int itemPos) {
        File file = new File(pdfList.get(itemPos).getPath());
        Uri path = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(Constants.getMimeTypeFromFilePath(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(intent, "Share with..."));
    }

    /**
     * Opens pdfList's entry at position in an app the user picks. The content URI plus the read
     * grant lets that app read the file without a file path. position must be a valid index; the
     * row click obtains it from indexOf.
     */
    private void openPdf(int position) {
        File file = new File(pdfList.get(position).getPath());
        Uri path = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, Constants.getMimeTypeFromFilePath(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Open with"));
    }


    /**
     * Runs on the worker thread started in intView. The query fills pdfList there, then sorting
     * and adapter setup are posted to the UI thread, so the views are touched only on the UI
     * thread here.
     */
    public void getList() {

        getDocumentList();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (pdfList != null)
                    Collections.sort(pdfList, new Comparator<PdfModel>() {
                        @Override
                        public int compare(PdfModel file1, PdfModel file2) {
                            try {
                                // Comparing file2 to file1 gives descending order, newest first:
                                // dates 100 and 200 sort as 200, then 100. Long.valueOf boxes the
                                // first value because a primitive long has no compareTo.
                                return Long.valueOf(file2.getDateValue()).compareTo(file1.getDateValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                setAdapter();
            }
        });

    }

    private void getDocumentList() {
        final String[] DOC_PROJECTION_IMAGE = {MediaStore.Files.FileColumns.DATA, MediaStore.Images.Media.TITLE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};
        final String[] imageExtensions = new String[]{".pdf"};
        // Queries every external file in the media index, newest first by modified date. A null
        // cursor leaves pdfList empty, and setAdapter then shows the empty message.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), DOC_PROJECTION_IMAGE, null, null, "LOWER(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ") DESC");
        if (cursor == null) {
            return;
        }
        final String appName = getString(R.string.app_name);
        if (cursor.moveToFirst()) {
            do {
                // A row is kept only when its size is non-zero, its bucket (folder) name equals
                // the app name ignoring case, and its path ends in .pdf. Example: a 12000-byte
                // .pdf in a folder named after the app is kept; the same file in another folder,
                // or a 0-byte one, is skipped.
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                if (size != 0) {
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    if (bucketName != null && bucketName.equalsIgnoreCase(appName)) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        if (path != null && contains(imageExtensions, path)) {
                            // The TITLE column becomes the display name here, while the bus
                            // handler stores file.getName(); search matches against whichever name
                            // was stored.
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                            String appType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                            long date = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                            PdfModel modelClass = new PdfModel();
                            modelClass.setName(name);
                            modelClass.setPath(path);
                            modelClass.setSize(size);
                            modelClass.setDateValue(date);
                            modelClass.setAppType(appType);
                            modelClass.setSelected(false);
                            modelClass.setCheckboxVisible(false);

                            pdfList.add(modelClass);
                        }

                    }

                }
            } while (cursor.moveToNext());
        }
        // Columns are looked up by name with getColumnIndex, so the order of the projection does
        // not matter.
        cursor.close();
    }

    /**
     * Back works in layers. With the search bar open, the first press clears the text and the next
     * one closes the bar. With the bar closed, the app asks for confirmation once the rate
     * preference is set; otherwise it shows the rate dialog, whose close icon leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (rlSearch.getVisibility() == View.VISIBLE) {

            if (etSearch.getText() != null) {
                if (etSearch.getText().toString() == null || etSearch.getText().toString().length() == 0 || etSearch.getText().toString().equalsIgnoreCase("")) {
                    rlSearch.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    if (pdfList != null && pdfList.size() != 0) {
                        recyclerview.setVisibility(View.VISIBLE);
                        txt_pdf_not_found.setVisibility(View.GONE);
                        adapter.setFilterlist(pdfList);
                    } else {
                        recyclerview.setVisibility(View.GONE);
                        txt_pdf_not_found.setVisibility(View.VISIBLE);

                    }


                } else {
                    etSearch.setText("");
                }
            }


        } else {
            // Clearing here keeps the field empty for the next time the bar opens.
            etSearch.setText("");

            // Once a rating of 4 or 5 has been recorded through putRate in initRateDialog, the
            // rating dialog is replaced by a plain exit prompt.
            if (PreferencesManager.getRate(MainActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.isShplashScreen = false;
                        // finishAffinity finishes this activity and the ones below it in the same
                        // task, which leaves the app.
                        MainActivity.this.finishAffinity();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();

            } else {
                initRateDialog();
            }
        }
    }


    private void initRateDialog() {
        // A new dialog is built on each call. Its transparent window background lets the layout's
        // own shape show.
        rate_dialog = new Dialog(MainActivity.this, R.style.WideDialog);
        rate_dialog.setContentView(R.layout.dialog_rate_app);
        rate_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView rate_dialog_close;
        final ImageView star_1, star_2, star_3, star_4, star_5;
        Button rate_btn;
        star_1 = rate_dialog.findViewById(R.id.star_1);
        star_2 = rate_dialog.findViewById(R.id.star_2);
        star_3 = rate_dialog.findViewById(R.id.star_3);
        star_4 = rate_dialog.findViewById(R.id.star_4);
        star_5 = rate_dialog.findViewById(R.id.star_5);
        // A one-element array lets the anonymous listeners below change the chosen rating, because
        // captured locals must be effectively final. 0 means no star has been picked yet.
        final int[] rate = {0};

        rate_dialog_close = rate_dialog.findViewById(R.id.img_close);
        // Each star listener sets the rating to its own number. That star and every one before it
        // get the a-series drawable, and later stars get the aa-series; for example, star 3 sets
        // a1, a2, a3, aa4 and aa5.
        star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate[0] = 1;
                star_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                star_2.setImageDrawable(getResources().getDrawable(R.drawable.aa2));
                star_3.setImageDrawable(getResources().getDrawable(R.drawable.aa3));
                star_4.setImageDrawable(getResources().getDrawable(R.drawable.aa4));
                star_5.setImageDrawable(getResources().getDrawable(R.drawable.aa5));
            }
        });

        star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate[0] = 2;
                star_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                star_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                star_3.setImageDrawable(getResources().getDrawable(R.drawable.aa3));
                star_4.setImageDrawable(getResources().getDrawable(R.drawable.aa4));
                star_5.setImageDrawable(getResources().getDrawable(R.drawable.aa5));
            }
        });

        star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate[0] = 3;
                star_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                star_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                star_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                star_4.setImageDrawable(getResources().getDrawable(R.drawable.aa4));
                star_5.setImageDrawable(getResources().getDrawable(R.drawable.aa5));
            }
        });

        star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate[0] = 4;
                star_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                star_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                star_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                star_4.setImageDrawable(getResources().getDrawable(R.drawable.a4));
                star_5.setImageDrawable(getResources().getDrawable(R.drawable.aa5));
            }
        });

        star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate[0] = 5;

                star_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                star_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                star_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                star_4.setImageDrawable(getResources().getDrawable(R.drawable.a4));
                star_5.setImageDrawable(getResources().getDrawable(R.drawable.a5));
            }
        });

        // The close icon exits the app instead of only dismissing the dialog.
        rate_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_dialog.dismiss();
                Constants.isShplashScreen = false;
                MainActivity.this.finishAffinity();
            }
        });

        rate_btn = rate_dialog.findViewById(R.id.rate_btn);
        rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating 0 only shows a hint. A rating of 4 or 5 calls Constants.rateApp and
                // records the rating, so later back presses show the exit prompt. Ratings 1 to 3
                // call Constants.feedBackApp. The dialog is dismissed in every case, including the
                // hint.
                if (rate[0] == 0) {
                    Toast.makeText(MainActivity.this, "please click on 5 Star to give us rating on playstore.", Toast.LENGTH_LONG).show();
                } else if (rate[0] > 3) {
                    Constants.rateApp(MainActivity.this);
                    PreferencesManager.putRate(MainActivity.this, true);
                } else {
                    Constants.feedBackApp(MainActivity.this);
                }
                rate_dialog.dismiss();
            }
        });

        rate_dialog.show();
    }

}

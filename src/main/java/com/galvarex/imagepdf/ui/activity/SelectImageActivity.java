/*
 * Lets the user reorder, crop and convert the photos picked earlier into one PDF. On start it
 * copies ImageActivity's static photo list into its own list and shows it in a RecyclerView that
 * supports dragging, with up, down and crop buttons on each row. The OnCreatePdf callback copies
 * the list's file paths and the chosen settings into an ImageToPDFOptions object. It then starts a
 * background thread that runs cratePdfFile, which writes one page per image with iText and reports
 * the outcome on the UI thread. Cropping goes through uCrop, and the cropped file replaces the
 * list entry at the stored position.
 */
package com.galvarex.imagepdf.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.adapter.SelectPhotoListAdapter;
import com.galvarex.imagepdf.ads.AdmobAdManager;
import com.galvarex.imagepdf.model.PhotoData;
import com.galvarex.imagepdf.oncliclk.AddPdfEvent;
import com.galvarex.imagepdf.oncliclk.OnCreatePdf;
import com.galvarex.imagepdf.pdf.ImageToPDFOptions;
import com.galvarex.imagepdf.utils.BottomSheetFragment;
import com.galvarex.imagepdf.utils.PreferencesManager;
import com.galvarex.imagepdf.utils.RxBus;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SelectImageActivity extends AppCompatActivity implements OnCreatePdf {

    private AppCompatImageView ivBack;
    private ProgressBar progressBar;
    private CardView btnConvertPdf;
    private LinearLayout llEmpty;
    private RecyclerView recyclerView;
    private SelectPhotoListAdapter adapter;

    private RelativeLayout rlBanner;
    public AdmobAdManager admobAdManager;
    private ProgressDialog loadingDialog;
    private ImageToPDFOptions mPdfOptions;
    /**
     * File paths handed to mPdfOptions. They are refilled from selectPhotoList on each attempt and
     * then read by the background thread.
     */
    private ArrayList<String> mImagesUri = new ArrayList<>();
    private String mPageNumStyle;
    private int mPageColor;
    private String mainPath;
    private Toolbar toolbar;
    private String cropImage;
    /**
     * Row whose crop is in progress. It is -1 until the first crop starts and is read back in
     * onActivityResult.
     */
    private int selectPos = -1;

    /**
     * Page order for the PDF. It is copied from ImageActivity on start, reordered by dragging and
     * by the up and down buttons, and has an entry replaced after each crop.
     */
    public ArrayList<PhotoData> selectPhotoList = new ArrayList<>();

    /**
     * Drag-only touch callback: getMovementFlags gives no swipe direction, so onSwiped is never
     * reached.
     */
    private ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {


        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e("action", "actoinState " + actionState);
            // When a drag ends, the whole list is rebound so every row shows its new position. The
            // exception RecyclerView throws when notified during a layout or scroll pass is
            // ignored.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (IllegalStateException ise) {
                }
            }
        }


        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Adapter positions are read at the moment of the move, so each step of a long drag
            // swaps one neighbouring pair.
            adapter.swap(source.getAdapterPosition(), target.getAdapterPosition());
        }


        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }


        // Returning true accepts every drop target, so onMoved runs for each row the dragged item
        // passes.
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }


        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        initControls();
    }

    private void initControls() {
        btnConvertPdf = findViewById(R.id.btn_convert_pdf);
        ivBack = findViewById(R.id.iv_back);
        llEmpty = findViewById(R.id.ll_empty);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
        rlBanner = findViewById(R.id.rl_banner);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        admobAdManager = new AdmobAdManager();
        admobAdManager.LoadAdaptiveBanner(this, rlBanner, null);
        admobAdManager.loadInterstitialAd(this);

        intView();

    }

    /**
     * Must run after initControls, because it uses the views found there. The adapter is only
     * created when the list has photos; with none, the empty layout is shown instead.
     */
    public void intView() {
        selectPhotoList.addAll(ImageActivity.selectPhotoList);
        progressBar.setVisibility(View.GONE);

        ivBack.setOnClickListener(view -> onBackPressed());

        if (selectPhotoList == null || selectPhotoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {

            recyclerView.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            setAdapter();

        }


        btnConvertPdf.setOnClickListener(v -> {
            // The activity passes itself to the bottom sheet as its OnCreatePdf listener.
            BottomSheetFragment bottomSheetFragment = new BottomSheetFragment(SelectImageActivity.this);
            bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
        });
        // Defaults must exist before OnCreatePdf writes the user's choices into mPdfOptions.
        setPdfIntview();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can't be dismissed, so it stays up until the background thread closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Create pdf...");
        loadingDialog.setCanceledOnTouchOutside(false);
        // The app-named folder at the root of external storage. mainPath starts here, and
        // cratePdfFile repoints it before writing.
        File pdfDirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        if (!pdfDirPath.exists()) {
            pdfDirPath.mkdirs();
        }
        mainPath = pdfDirPath.getPath();
    }

    @Override
    public void OnCreatePdf(String name, boolean isPassowrd, String passowrd, boolean isMargin, int isPages, int qulity) {
        if (loadingDialog != null) {
            loadingDialog.setMessage("Create pdf...");
            loadingDialog.show();

            // A new attempt starts from the current photos, not from those of a failed one.
            mImagesUri.clear();
            if (selectPhotoList != null) {

                for (int i = 0; i < selectPhotoList.size(); i++) {
                    mImagesUri.add(selectPhotoList.get(i).getFilePath());
                }

            }

            mPdfOptions.setPasswordProtected(isPassowrd);
            mPdfOptions.setPassword(passowrd);
            mPdfOptions.setImagesUri(mImagesUri);
            mPdfOptions.setPageSize("A4");
            mPdfOptions.setImageScaleType("maintain_aspect_ratio");
            mPdfOptions.setPageNumStyle(mPageNumStyle);
            // A random owner password, so no one can lift the permission limits.
            mPdfOptions.setMasterPwd(UUID.randomUUID().toString());

            mPdfOptions.setPageColor(mPageColor);
            mPdfOptions.setOutFileName(name);
            // The stored quality level 1 to 4 maps to "30", "60", "75" or "100". Any other level
            // leaves the previous string, which is "30" unless an earlier attempt changed it.
            int mQulity = PreferencesManager.getImageQuality(this);

            if (mQulity == 1) {
                mPdfOptions.setQualityString("30");
            } else if (mQulity == 2) {
                mPdfOptions.setQualityString("60");
            } else if (mQulity == 3) {
                mPdfOptions.setQualityString("75");
            } else if (mQulity == 4) {
                mPdfOptions.setQualityString("100");
            }
            // Without a margin the values stay as they were: 0 from setPdfIntview, or 30 if an
            // earlier attempt set them.
            if (isMargin) {
                mPdfOptions.setMargins(30, 30, 30, 30);
            }

            // PDF writing runs off the UI thread. cratePdfFile reads mPdfOptions and mainPath and
            // posts every UI change back with runOnUiThread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    cratePdfFile();

                }
            });
            t.start();
        }
    }


    /**
     * Sets a zero border, quality "30", A4, no password, no margins and a white page colour.
     */
    public void setPdfIntview() {
        mPdfOptions = new ImageToPDFOptions();
        mPdfOptions.setBorderWidth(0);
        mPdfOptions.setQualityString("30");
        mPdfOptions.setPageSize("A4");
        mPdfOptions.setPasswordProtected(false);
        mPdfOptions.setMargins(0, 0, 0, 0);
        mPageColor = Color.WHITE;
    }

    public void setAdapter() {
        adapter = new SelectPhotoListAdapter(this, selectPhotoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(_ithCallback).attachToRecyclerView(recyclerView);

        adapter.setOnItemClickListener(new SelectPhotoListAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }

            @Override
            public void onItemClickUp(int position, View v) {
                // The first row can't move up, and below the last row can't move down. In both
                // cases the list is left as is.
                if (position == 0) {

                } else {
                    PhotoData current = selectPhotoList.get(position);
                    selectPhotoList.set(position, selectPhotoList.get(position - 1));
                    selectPhotoList.set(position - 1, current);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClickDown(int position, View v) {
                if (position == (selectPhotoList.size() - 1)) {

                } else {
                    PhotoData current = selectPhotoList.get(position);
                    selectPhotoList.set(position, selectPhotoList.get(position + 1));
                    selectPhotoList.set(position + 1, current);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClickCrop(int position, View v) {
                // Both the row and the output path are kept in fields, because onActivityResult
                // needs them once the crop screen returns.
                selectPos = position;

                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String format = simpleDateFormat.format(date);
                // A timestamped PNG in the cache directory, e.g. "<app name>_20240101_093000.png",
                // so repeated crops do not share a file.
                File dir = new File(getCacheDir(), getResources().getString(R.string.app_name) + "_" + format + ".png");
                cropImage = dir.getPath();

                advancedConfig(UCrop.of(Uri.fromFile(new File(selectPhotoList.get(position).getFilePath())), Uri.fromFile(dir))).start(SelectImageActivity.this);

            }
        });
    }

    /**
     * Writes the PDF described by mPdfOptions to Downloads/<app name>/<name>. An exception in
     * setup, encryption or closing goes to the outer catch, which dismisses the dialog and shows
     * the error.
     */
    public void cratePdfFile() {

        ArrayList<String> imageUris = mPdfOptions.getImagesUri();
        String mkPdfFileName = mPdfOptions.getOutFileName();
        String mPdfPassowrd = mPdfOptions.getPassword();
        String pdfQulilty = mPdfOptions.getQualityString();
        String mPageSize = mPdfOptions.getPageSize();
        boolean isPasswordProtedted = mPdfOptions.isPasswordProtected();
        int borderWidth = mPdfOptions.getBorderWidth();
        int marginTop = mPdfOptions.getMarginTop();
        int marginBottom = mPdfOptions.getMarginBottom();
        int marginRight = mPdfOptions.getMarginRight();
        int marginLeft = mPdfOptions.getMarginLeft();
        String scaleType = mPdfOptions.getImageScaleType();
        String pageNumStyle = mPdfOptions.getPageNumStyle();
        String masterPwd = mPdfOptions.getMasterPwd();
        int pageColor = mPdfOptions.getPageColor();
        File pdfDirPath = new File(mainPath);
        if (!pdfDirPath.exists()) {
            pdfDirPath.mkdir();
        }
        // The file is written under Downloads/<app name>, which is made here when missing. The
        // name is used as given, with no extension appended.
        mainPath = Environment.getExternalStorageDirectory().toString()
                + File.separator + Environment.DIRECTORY_DOWNLOADS
                + File.separator + getString(R.string.app_name);
        new File(mainPath).mkdirs();
        String pdfs = mainPath + "/" + mkPdfFileName;

        Log.e("file path", pdfs);
        Document document;
        // An orientation preference of 3 gives A4 rotated to landscape. Otherwise the page size is
        // looked up by name, here always "A4".
        if (PreferencesManager.getOrientation(this) == 3) {

            document = new Document(new Rectangle(PageSize.A4.rotate()));
        } else {

            document = new Document(new Rectangle(PageSize.getRectangle(mPageSize)));
        }

        // The background colour is set on the page-size rectangle, and the next line reuses that
        // rectangle, so the colour carries over. getBaseColor drops alpha.
        document.getPageSize().setBackgroundColor(getBaseColor(pageColor));

        document = new Document(document.getPageSize(), marginLeft, marginRight, marginTop, marginBottom);
        Log.v("stage 2", "Document Created");

        document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
        Rectangle documentRect = document.getPageSize();
        PdfWriter writer = null;
        Image image;
        try {
            // FileOutputStream creates the file, replacing one with the same name.
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfs));
            Log.v("Stage 3", "Pdf writer");
            if (isPasswordProtedted) {
                // The user password opens the file, and the random master password guards the
                // permissions, which allow only printing and copying. setEncryption has to come
                // before document.open.
                writer.setEncryption(mPdfPassowrd.getBytes(), masterPwd.getBytes(), PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
                Log.v("Stage 3.1", "Set Encryption");
            }
            document.open();
            Log.v("Stage 4", "Document opened");
            for (int i = 0; i < imageUris.size(); i++) {
                // The quality string maps onto iText's compression level 0 to 9 by multiplying by
                // 0.09 and truncating: "30" gives 2, "60" 5, "75" 6, "100" 9. Null or blank means
                // 30.
                int quality = 30;
                if (pdfQulilty != null && !pdfQulilty.trim().equals("")) {
                    quality = Integer.parseInt(pdfQulilty);
                }
                image = Image.getInstance(imageUris.get(i));
                double qualityPer = quality * (9 / 100.0d);
                image.setCompressionLevel((int) qualityPer);
                // The border is drawn on all sides with the configured width (0 by default).
                image.setBorder(Rectangle.BOX);
                image.setBorderWidth(borderWidth);
                Log.v("Stage 5", "Image compressed " + qualityPer);

                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeFile(imageUris.get(i), options);
                Log.v("Stage 6", "Image path adding");
                // The space inside the margins. With A4 at 595 by 842 points and 30-point margins
                // this is 535 by 782.
                float documentWidth = (document.getPageSize().getWidth() - (marginLeft + marginRight));
                float documentHeight = (document.getPageSize().getHeight() - (marginBottom + marginTop));
                // scaleToFit keeps the ratio within the area, while scaleAbsolute stretches the
                // image to fill it. For example, a 1000 by 2000 image fits as 391 by 782.
                if (scaleType.equals("maintain_aspect_ratio")) {
                    image.scaleToFit(documentWidth, documentHeight);
                } else {
                    image.scaleAbsolute(documentWidth, documentHeight);
                }
                // Centred on the whole page. The 391 by 782 image above lands at x = (595 - 391) /
                // 2 = 102 and y = (842 - 782) / 2 = 30.
                image.setAbsolutePosition((documentRect.getWidth() - image.getScaledWidth()) / 2, (documentRect.getHeight() - image.getScaledHeight()) / 2);
                Log.v("Stage 7", "Image Alignments");
                // A failure on one image is caught here: the loop goes on with the next image, and
                // the run still reaches close and the success step.
                try {
                    if (writer != null) {
                        addPageNumber(documentRect, writer);
                    }
                    document.add(image);
                    // Each image gets its own page.
                    document.newPage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            boolean success = false;
                            if (success) {
                                RxBus.getInstance().post(new AddPdfEvent(pdfs));
                                MediaScannerConnection.scanFile(SelectImageActivity.this, new String[]{pdfs}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });
                                Toast.makeText(SelectImageActivity.this, "Cretae pdf successfully", Toast.LENGTH_SHORT).show();
                                finish();
                                admobAdManager.loadInterstitialAd(SelectImageActivity.this, 1, null);
                            } else {
                                Toast.makeText(SelectImageActivity.this, "error" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }
            Log.v("Stage 8", "Image adding");

            // Closing flushes the file; a failure there is reported by the catch below.
            document.close();
            Log.v("Stage 7", "Document Closed" + pdfs);
            Log.v("Stage 8", "Record inserted in database");

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    boolean success = false;
                    if (success) {
                        RxBus.getInstance().post(new AddPdfEvent(pdfs));
                        MediaScannerConnection.scanFile(SelectImageActivity.this, new String[]{pdfs}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        Toast.makeText(SelectImageActivity.this, "Cretae pdf successfully", Toast.LENGTH_SHORT).show();
                        finish();
                        admobAdManager.loadInterstitialAd(SelectImageActivity.this, 1, null);
                    } else {
                        Toast.makeText(SelectImageActivity.this, "error" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        // The catch above has already reported a failure and returned, so this block runs only
        // after the document was closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                RxBus.getInstance().post(new AddPdfEvent(pdfs));
                MediaScannerConnection.scanFile(SelectImageActivity.this, new String[]{pdfs}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                Toast.makeText(SelectImageActivity.this, "Cretae pdf successfully", Toast.LENGTH_SHORT).show();
                finish();
                admobAdManager.loadInterstitialAd(SelectImageActivity.this, 1, null);
            }
        });

    }

    private void addPageNumber(Rectangle documentRect, PdfWriter writer) {
    }

    /**
     * Keeps only the red, green and blue channels; for example, Color.WHITE gives 255, 255, 255.
     */
    private BaseColor getBaseColor(int color) {
        return new BaseColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    public UCrop advancedConfig(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        // Crops are saved as PNG. Android's PNG encoder is lossless and ignores the quality of 90.
        // The crop frame can't be resized freely.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            File file = new File(cropImage);
            if (file.exists()) {
                Log.e("REQUEST_CROP", "file save.... " + cropImage);
                PhotoData photoData = new PhotoData();
                photoData.setFilePath(file.getPath());
                photoData.setFileName(file.getName());
                photoData.setSize(file.length());
                photoData.setDateValue(file.lastModified());

                // Replaces the photo at the row stored when the crop started with the new file's
                // path, name, size and date, then redraws only that row.
                selectPhotoList.set(selectPos, photoData);
                adapter.notifyItemChanged(selectPos);


            } else {
                Log.e("REQUEST_CROP", "file not save.... ");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);

        }
    }
}

/*
 * Photo picker screen: it obtains the scan results of ImageDataService on a background thread,
 * shows them in a three-column grid, filters them by folder through a spinner, and keeps the
 * picked photos in the static selectPhotoList, which a horizontal strip displays. intView builds
 * the screen and starts getImageData, which waits for or starts the service as needed and then
 * posts the list copies, grid and spinner setup to the UI thread. OnSelected, the strip's remove
 * callback and onBackPressed each refresh the adapters and hide the strip and Next button when the
 * selection is empty. Next opens SelectImageActivity and closes this screen.
 */
package com.galvarex.imagepdf.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.adapter.PhotosAdapter;
import com.galvarex.imagepdf.adapter.SelectPhotoAdapter;
import com.galvarex.imagepdf.adapter.Spinner_Adapter;
import com.galvarex.imagepdf.ads.AdmobAdManager;
import com.galvarex.imagepdf.model.PhotoData;
import com.galvarex.imagepdf.oncliclk.OnSelectImage;
import com.galvarex.imagepdf.service.ImageDataService;

import java.util.ArrayList;

public class ImageActivity extends AppCompatActivity implements OnSelectImage {
    /**
     * Static, so it outlives this instance; intView replaces it with an empty list each time the
     * screen is built, which drops any earlier selection.
     */
    public static ArrayList<PhotoData> selectPhotoList = new ArrayList<>();
    /**
     * Spinner entries, copied from ImageDataService.folderList and then stripped of null and empty
     * names by initSpinner, so spinner positions index this list directly.
     */
    public ArrayList<String> folderList = new ArrayList<>();
    /**
     * Photos of the folder chosen in the spinner; cleared and refilled on each selection other
     * than position 0.
     */
    private ArrayList<PhotoData> folderPhotoList = new ArrayList<>();
    private TextView btnNext;
    private AdmobAdManager admobAdManager;

    private PhotosAdapter adapter;

    private AppCompatImageView ivBack;
    private LinearLayout llEmpty;
    private LinearLayout loutImageSelect;
    private Spinner navigationSpinner;
    /**
     * Copy of every scanned photo; folder filtering reads from this list.
     */
    private ArrayList<PhotoData> photoList = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout rlBanner;
    private SelectPhotoAdapter selecAdapter;
    private RecyclerView selectRecyclerView;
    
    private Toolbar toolbar;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);
        initControls();
    }

    private void initControls() {
        this.btnNext = findViewById(R.id.btn_next);
        this.ivBack = findViewById(R.id.iv_back);
        this.llEmpty = findViewById(R.id.ll_empty);
        this.loutImageSelect = findViewById(R.id.lout_image_select);
        this.navigationSpinner = findViewById(R.id.navigationSpinner);
        this.progressBar = findViewById(R.id.progress_bar);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.rlBanner = findViewById(R.id.rl_banner);
        this.selectRecyclerView = findViewById(R.id.select_recycler_view);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.admobAdManager = new AdmobAdManager();
        this.admobAdManager.LoadAdaptiveBanner(this, this.rlBanner, null);
        intView();
    }

    /**
     * Refreshes the strip in place when its adapter exists and creates the adapter otherwise; the
     * strip and Next button are then visible only while at least one photo is selected.
     */
    public void OnSelected() {
        if (this.selecAdapter != null) {
            this.selecAdapter.notifyDataSetChanged();
        } else {
            setSelectAdapter();
        }
        if (selectPhotoList == null || selectPhotoList.size() == 0) {
            this.loutImageSelect.setVisibility(View.GONE);
            this.btnNext.setVisibility(View.GONE);
            return;
        }
        this.loutImageSelect.setVisibility(View.VISIBLE);
        this.btnNext.setVisibility(View.VISIBLE);
    }

    public void intView() {
        // Loading state first: the progress bar shows, and the strip and Next button stay hidden
        // until photos are picked.
        this.progressBar.setVisibility(View.VISIBLE);
        this.loutImageSelect.setVisibility(View.GONE);
        this.btnNext.setVisibility(View.GONE);
        selectPhotoList = new ArrayList<>();
        // Loading may wait for the image service, so it runs off the UI thread
        new Thread(new Runnable() {
            public void run() {
                ImageActivity.this.getImageData();
            }
        }).start();
        // An empty selection gets a toast; otherwise SelectImageActivity is started and this
        // screen is finished, so going back from there does not return to the picker.
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ImageActivity.selectPhotoList == null || ImageActivity.selectPhotoList.size() == 0) {
                    Toast.makeText(ImageActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                    return;
                }
                ImageActivity.this.startActivity(new Intent(ImageActivity.this, SelectImageActivity.class));
                ImageActivity.this.finish();
            }
        });
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageActivity.this.onBackPressed();
            }
        });
        // The strip adapter is bound here, before any photo is picked, so OnSelected normally only
        // has to notify it.
        setSelectAdapter();
    }

    /**
     * Runs on the thread started by intView. There are three cases: the data is already complete;
     * the service is running, so this thread waits for its flag; or the service is not running, so
     * it is started and awaited, but only when the storage permission is granted. Afterwards the
     * UI thread copies the static results into this screen and builds the grid and spinner; the
     * progressBar null check guards that posted work.
     */
    public void getImageData() {
        if (ImageDataService.isComplete) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ImageActivity.this.progressBar != null) {
                        ImageActivity.this.progressBar.setVisibility(View.GONE);
                        ImageActivity.this.folderList = new ArrayList<>();
                        ImageActivity.this.photoList = new ArrayList<>();
                        ImageActivity.this.folderList.addAll(ImageDataService.folderList);
                        ImageActivity.this.photoList.addAll(ImageDataService.photoDataArrayList);
                        ImageActivity.this.folderPhotoList.addAll(ImageDataService.photoDataArrayList);
                        ImageActivity.this.initAdapter(ImageActivity.this.photoList);
                        ImageActivity.this.initSpinner();
                    }
                }
            });
        } else if (isMyServiceRunning(ImageDataService.class)) {
            // Busy-waits on this background thread until the service sets isComplete or this
            // screen is destroyed.
            while (!ImageDataService.isComplete && !isDestroyed()) {
            }
        } else {
            // Without the storage permission the service is not started, so there is nothing to
            // wait for.
            if (isPermissionGranted()) {
                // onStartCommand keeps isComplete false until the scan ends on the service's io
                // thread, and this loop waits for that.
                startService(new Intent(this, ImageDataService.class));
                while (!ImageDataService.isComplete && !isDestroyed()) {
                }
            }
        }
        // When no scan ran because the permission is missing, the static lists are empty unless an
        // earlier scan filled them, so the grid may start empty and initSpinner then hides the
        // spinner.
        runOnUiThread(new Runnable() {
            public void run() {
                if (ImageActivity.this.progressBar != null) {
                    ImageActivity.this.progressBar.setVisibility(View.GONE);
                    ImageActivity.this.folderList = new ArrayList<>();
                    ImageActivity.this.photoList = new ArrayList<>();
                    ImageActivity.this.folderList.addAll(ImageDataService.folderList);
                    ImageActivity.this.photoList.addAll(ImageDataService.photoDataArrayList);
                    ImageActivity.this.folderPhotoList.addAll(ImageDataService.photoDataArrayList);
                    ImageActivity.this.initAdapter(ImageActivity.this.photoList);
                    ImageActivity.this.initSpinner();
                }
            }
        });
    }

    /**
     * Builds the horizontal strip adapter over selectPhotoList. Tapping an item removes the photo
     * at that position, refreshes both the strip and the grid, and hides the strip and Next button
     * when nothing is left.
     */
    public void setSelectAdapter() {
        this.selecAdapter = new SelectPhotoAdapter(this, selectPhotoList);
        this.selectRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.selectRecyclerView.setAdapter(this.selecAdapter);
        this.selecAdapter.setOnItemClickListener(new SelectPhotoAdapter.ClickListener() {
            public void onItemClick(int i, View view) {
                ImageActivity.selectPhotoList.remove(i);
                ImageActivity.this.selecAdapter.notifyDataSetChanged();
                // Uses the grid adapter most recently created by initAdapter.
                ImageActivity.this.adapter.notifyDataSetChanged();
                if (ImageActivity.selectPhotoList == null || ImageActivity.selectPhotoList.size() == 0) {
                    ImageActivity.this.loutImageSelect.setVisibility(View.GONE);
                    ImageActivity.this.btnNext.setVisibility(View.GONE);
                    return;
                }
                ImageActivity.this.loutImageSelect.setVisibility(View.VISIBLE);
                ImageActivity.this.btnNext.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With no photos or no folders, the spinner is hidden and no listener is set. Otherwise null
     * and empty folder names are dropped before binding, e.g. [All Images, null, Camera] becomes
     * [All Images, Camera], which keeps spinner positions aligned with folderList.
     */
    public void initSpinner() {
        if (this.photoList.size() <= 0 || this.folderList.size() <= 0) {
            this.navigationSpinner.setVisibility(View.GONE);
            return;
        }
        this.navigationSpinner.setVisibility(View.VISIBLE);
        int i = 0;
        // The index advances only past a kept name, so the element that moves into a removed slot
        // is checked too.
        while (i < this.folderList.size()) {
            if (this.folderList.get(i) == null) {
                this.folderList.remove(i);
            } else if (this.folderList.get(i).equalsIgnoreCase("")) {
                this.folderList.remove(i);
            } else {
                i++;
            }
        }
        Spinner_Adapter spinner_Adapter = new Spinner_Adapter(this, this.folderList);
        spinner_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.navigationSpinner.setAdapter(spinner_Adapter);
        initListener();
    }

    /**
     * Position 0 shows every photo, matching the All Images entry the service puts first. Any
     * other position rebuilds folderPhotoList from photoList by exact, case-sensitive folder-name
     * match, e.g. choosing Camera at position 1 keeps only photos whose folder is Camera; photos
     * with a null folder never match.
     */
    private void initListener() {
        this.navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != 0) {
                    ImageActivity.this.folderPhotoList.clear();
                    for (int index = 0; index < ImageActivity.this.photoList.size(); index++) {
                        if (ImageActivity.this.photoList.get(index).getFolder() != null && ImageActivity.this.photoList.get(index).getFolder().equals(ImageActivity.this.folderList.get(position))) {
                            ImageActivity.this.folderPhotoList.add(ImageActivity.this.photoList.get(index));
                        }
                    }
                    ImageActivity.this.initAdapter(ImageActivity.this.folderPhotoList);
                    return;
                }
                ImageActivity.this.initAdapter(ImageActivity.this.photoList);
            }
        });
    }

    /**
     * Every call replaces the old grid adapter with a new one, passing this screen again as the
     * third argument; the field holds the latest adapter, which the strip's remove handler and
     * onBackPressed notify.
     */
    public void initAdapter(ArrayList<PhotoData> arrayList) {

        this.adapter = new PhotosAdapter(this, arrayList, this);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        // Fixed size tells RecyclerView that adapter content changes do not alter its own
        // dimensions, so it can skip re-measuring itself on updates.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
    }

    private boolean isMyServiceRunning(Class<?> cls) {
        // Integer.MAX_VALUE as the limit places no practical cap on the list; services are matched
        // by their fully qualified class name.
        for (ActivityManager.RunningServiceInfo next : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(next.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public boolean isPermissionGranted() {
        // Below Android M, permissions are granted at install, so the check passes; from M on,
        // WRITE_EXTERNAL_STORAGE must have been granted at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * With a selection, back clears it and hides the strip and Next button instead of leaving; a
     * second back, with nothing selected, closes the screen.
     */
    public void onBackPressed() {
        if (selectPhotoList == null || selectPhotoList.size() == 0) {
            super.onBackPressed();
            return;
        }
        selectPhotoList.clear();
        this.selecAdapter.notifyDataSetChanged();
        this.adapter.notifyDataSetChanged();
        this.loutImageSelect.setVisibility(View.GONE);
        this.btnNext.setVisibility(View.GONE);
    }
}

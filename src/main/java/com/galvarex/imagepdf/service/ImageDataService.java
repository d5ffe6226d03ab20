/*
 * Scans the device's image MediaStore on an RxJava io thread and publishes the result through
 * static fields that ImageActivity reads. onStartCommand resets the static collections, clears
 * isComplete and schedules loadImages. getImagesList fills photoDataArrayList with each image of
 * non-zero size and bucketimagesDataPhotoHashMap with the same PhotoData objects grouped by
 * folder; the map's key list becomes folderList. Whether the scan returns or throws, isComplete is
 * set and a LordDataComplete broadcast is sent, so readers can either poll the flag or listen for
 * the broadcast.
 */
package com.galvarex.imagepdf.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galvarex.imagepdf.model.PhotoData;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

public class ImageDataService extends Service {
    /**
     * Folder name to its photos, in insertion order; after a scan that finds any photos, its first
     * key is All Images, mapped to the photoDataArrayList object itself.
     */
    public static LinkedHashMap<String, ArrayList<PhotoData>> bucketimagesDataPhotoHashMap;

    /**
     * Keys of bucketimagesDataPhotoHashMap in map order after a scan; loadImages replaces this
     * list with a new one rather than filling it.
     */
    public static ArrayList<String> folderList = new ArrayList<>();
    /**
     * Set only after the background scan ends, whether it succeeds or fails; readers poll it in a
     * loop, so it is volatile: a non-volatile read may be hoisted out of that loop and never end.
     */
    public static volatile boolean isComplete = false;
    /**
     * Every scanned image with a non-zero size, in cursor order; the same list object serves as
     * the All Images bucket.
     */
    public static ArrayList<PhotoData> photoDataArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // On Android O and later the started service is promoted to the foreground with an
            // empty, minimum-priority notification and at once demoted, which removes that
            // notification; a RuntimeException here is swallowed and the scan still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(ImageDataService.this, "com.templatemela.imagetopdf.ANDROID").setContentTitle("").setPriority(NotificationManager.IMPORTANCE_MIN).setCategory(NotificationCompat.CATEGORY_SERVICE).setContentText("").build();
                startForeground(1, notification);
                stopForeground(true);
            }
        } catch (RuntimeException e) {
        }
        // New list and map objects are made, so anyone holding the previous ones keeps that data;
        // the flag goes false before the scan is scheduled, so a poller does not see the previous
        // run's true.
        folderList = new ArrayList<>();
        photoDataArrayList = new ArrayList<>();
        bucketimagesDataPhotoHashMap = new LinkedHashMap<>();
        isComplete = false;
        // subscribe has no observeOn, so the result and error handlers run on the io thread as
        // well, not on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            public final Boolean call() {
                return ImageDataService.this.loadImages();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            public final void accept(Boolean loaded) {
                ImageDataService.this.onLoadComplete(loaded);
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                ImageDataService.this.onLoadError(throwable);
            }
        });
        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears the collections that onStartCommand just created, then replaces folderList with the
     * key list built from the freshly filled map; it always returns true, so a failure arrives
     * only as an exception routed to onLoadError.
     */
    private Boolean loadImages() {
        Log.e("ImageGet", "service photo getting start....");
        folderList.clear();
        photoDataArrayList.clear();
        bucketimagesDataPhotoHashMap.clear();
        folderList = getImagesList();
        return true;
    }

    /**
     * Handled like success: the flag is set and the same completed=true broadcast goes out, so
     * waiters are released with whatever partial data the static fields hold.
     */
    private void onLoadError(Throwable th) {
        isComplete = true;
        Intent intent = new Intent("LordDataComplete");
        intent.putExtra("completed", true);
        sendBroadcast(intent);
    }

    /**
     * The Boolean result is not read; completion is signalled exactly as in onLoadError.
     */
    private void onLoadComplete(Boolean bool) {
        isComplete = true;
        Intent intent = new Intent("LordDataComplete");
        intent.putExtra("completed", true);
        Log.e("ImageGet", "service photo set list....");
        sendBroadcast(intent);
    }


    /**
     * Reads path, modified time, display name, size and bucket name for every external image. Rows
     * are appended in the order the query returns them, so each bucket's list and the map's folder
     * order follow first appearance in the cursor.
     */
    public ArrayList<String> getImagesList() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Android Q and later address the external volume by name; older releases use the fixed
        // external content URI.
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(collection, projection, null, null, "LOWER(" + MediaStore.Images.ImageColumns.DATE_MODIFIED + ") DESC");

        SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM dd, yyyy");
        // A null cursor leaves every collection empty; on an empty cursor moveToFirst leaves it
        // after the last row, so the loop body never runs.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Zero-byte entries are skipped entirely: they appear neither in the flat list nor
                // in any bucket.
                if (size != 0) {
                    String PATH = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String TITLE = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String folder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, e.g. 90
                    // becomes 90000.
                    long dateLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
                    String date = dateFormatForMonth.format(dateLong);
                    PhotoData photoData = new PhotoData();
                    photoData.setFilePath(PATH);
                    photoData.setFileName(TITLE);
                    photoData.setSize(size);
                    photoData.setDateValue(dateLong);
                    photoData.setFolder(folder);
                    photoDataArrayList.add(photoData);
                    // Appends to the folder's existing list or starts a new one; a null folder
                    // name is a valid LinkedHashMap key, so such photos still form a bucket.
                    if (bucketimagesDataPhotoHashMap.containsKey(folder)) {
                        ArrayList<PhotoData> arrayList = bucketimagesDataPhotoHashMap.get(folder);
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(photoData);
                        bucketimagesDataPhotoHashMap.put(folder, arrayList);
                    } else {
                        ArrayList<PhotoData> arrayList2 = new ArrayList<>();
                        arrayList2.add(photoData);
                        bucketimagesDataPhotoHashMap.put(folder, arrayList2);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Put an "All Images" bucket first, ahead of the per-folder buckets
        if (!(photoDataArrayList == null || photoDataArrayList.size() == 0)) {
            // Setting the folder buckets aside and re-adding them after the new key is what forces
            // the front position, since a LinkedHashMap iterates in insertion order. This is
            // skipped when there are no photos, leaving both the map and the folder list empty.
            LinkedHashMap<String, ArrayList<PhotoData>> mapData = new LinkedHashMap<>();
            mapData.putAll(bucketimagesDataPhotoHashMap);
            bucketimagesDataPhotoHashMap.clear();
            bucketimagesDataPhotoHashMap = new LinkedHashMap<>();
            bucketimagesDataPhotoHashMap.put("All Images", photoDataArrayList);
            bucketimagesDataPhotoHashMap.putAll(mapData);
        }
        // Example: photos in Camera and Screenshots give [All Images, Camera, Screenshots];
        // ImageActivity treats spinner position 0 as the full list.
        Set<String> keysSet = bucketimagesDataPhotoHashMap.keySet();
        ArrayList<String> folderList2 = new ArrayList<>();
        folderList2.addAll(keysSet);
        return folderList2;
    }


}

/*
 * Shows a grid of photo thumbnails and lets the user tick photos by tapping them. The ticked set
 * lives in ImageActivity.selectPhotoList, a static list shared with that screen. Each bind reads
 * that list to show or hide the tick overlay, and each tap adds or removes the photo and then
 * calls OnSelected so the host can react. Thumbnail sizes come from the screen size measured once
 * in the constructor.
 */
package com.galvarex.imagepdf.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.model.PhotoData;
import com.galvarex.imagepdf.oncliclk.OnSelectImage;
import com.galvarex.imagepdf.ui.activity.ImageActivity;

import java.util.ArrayList;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
    private Context context;
    private int deviceheight;
    private int devicewidth;
    private int height;
    private OnSelectImage onSelectImage;
    private ArrayList<PhotoData> photoList = new ArrayList<>();
    private int thumbnailHeight;
    private int thumbnailWidth;
    private int width;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_view;
        private RelativeLayout iv_select_image;

        public ViewHolder(View view) {
            super(view);
            this.image_view = view.findViewById(R.id.image_view);
            this.iv_select_image = view.findViewById(R.id.iv_select_image);
        }
    }

    public PhotosAdapter(Context context, ArrayList<PhotoData> arrayList, OnSelectImage onSelectImage) {
        this.context = context;
        this.photoList = arrayList;
        this.onSelectImage = onSelectImage;
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen._4sdp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Both cell sizes come from the width: the width less the 4sdp spacing, split four ways,
        // e.g. (1080 - 8) / 4 = 268 px.
        this.deviceheight = (displayMetrics.widthPixels - dimensionPixelSize) / 4;
        this.devicewidth = (displayMetrics.widthPixels - dimensionPixelSize) / 4;
        this.width = displayMetrics.widthPixels;
        this.height = displayMetrics.heightPixels;
        // Thumbnails are 19% of the screen width by 11% of the screen height, truncated, e.g. 1080
        // x 2340 gives 205 x 257 px.
        this.thumbnailWidth = (int) ((this.width * 19.0f) / 100.0f);
        this.thumbnailHeight = (int) ((this.height * 11.0f) / 100.0f);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        PhotoData photoData = this.photoList.get(i);
        // The load is sized to the thumbnail dimensions, and the placeholder shows until the file
        // loads.
        Glide.with(this.context).load(photoData.getFilePath()).dontTransform().override(this.thumbnailWidth, this.thumbnailHeight).apply(new RequestOptions().centerCrop()).placeholder(ContextCompat.getDrawable(this.context, R.drawable.ic_image_placeholder)).into(viewHolder.image_view);
        // Holders are reused, so the overlay is set both ways on every bind; otherwise a recycled
        // row would keep the previous photo's tick.
        if (ImageActivity.selectPhotoList.contains(photoData)) {
            viewHolder.iv_select_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_select_image.setVisibility(View.GONE);
        }
        viewHolder.image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position i from this holder's latest bind.
                PhotosAdapter.this.addRemoveSelectionList(viewHolder, i);
            }
        });
    }

    public void addRemoveSelectionList(ViewHolder viewHolder, int i) {
        try {
            // Matching follows PhotoData equality, since contains and remove compare with equals.
            if (ImageActivity.selectPhotoList.contains(this.photoList.get(i))) {
                ImageActivity.selectPhotoList.remove(this.photoList.get(i));
                viewHolder.iv_select_image.setVisibility(View.GONE);
            } else {
                // Appends to the end, so the list order is the order in which photos were ticked.
                ImageActivity.selectPhotoList.add(this.photoList.get(i));
                viewHolder.iv_select_image.setVisibility(View.VISIBLE);
            }
            // Runs after both an add and a remove; skipped if an exception was caught above.
            this.onSelectImage.OnSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.photoList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Cancels any pending load and releases the image, so a late result cannot land in a
        // reused view.
        Glide.with(this.context).clear(viewHolder.image_view);
    }
}

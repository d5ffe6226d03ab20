/*
 * Lists the photos chosen for the PDF with a preview, name and file size, plus up, down and crop
 * buttons. The buttons only report the row's adapter position to a static ClickListener. The
 * reordering itself happens when the host calls swap, which changes the list the adapter was built
 * with and animates the move. Because that list is shared by reference, the host's list and the
 * rows stay in the same order.
 */
package com.galvarex.imagepdf.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.model.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SelectPhotoListAdapter extends RecyclerView.Adapter<SelectPhotoListAdapter.ViewHolder> {
    /**
     * Static, so it is shared by every instance, and it must be set before any button is tapped
     * because the holders call it directly.
     */
    public static ClickListener listener;
    private Context context;
    private ArrayList<PhotoData> photoList = new ArrayList<>();

    public interface ClickListener {
        void onItemClick(int i, View view);

        void onItemClickCrop(int i, View view);

        void onItemClickDown(int i, View view);

        void onItemClickUp(int i, View view);
    }

    public SelectPhotoListAdapter(Context context, ArrayList<PhotoData> arrayList) {
        this.context = context;
        // Keeps the caller's list, not a copy, so swap reorders the caller's list too.
        this.photoList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_photo_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        PhotoData photoData = this.photoList.get(i);
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so rows
        // scrolled back into view can load from cache.
        Glide.with(this.context).load(photoData.getFilePath()).placeholder(ContextCompat.getDrawable(this.context, R.drawable.ic_image_placeholder)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.image_view);
        viewHolder.txt_image_name.setText(photoData.getFileName());
        // The size is read from the file on each bind; File.length gives 0 for a missing file.
        viewHolder.txt_size.setText(Formatter.formatShortFileSize(this.context, new File(photoData.getFilePath()).length()));
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.photoList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Stops a pending load so it cannot fill a recycled view with the old image.
        Glide.with(this.context).clear(viewHolder.image_view);
    }

    /**
     * Synchronized on the adapter, so two swaps cannot interleave on the list. E.g. swap(1, 2) on
     * [A, B, C] gives [A, C, B], and notifyItemMoved(1, 2) moves row B down one place to match.
     * Out-of-range positions throw IndexOutOfBoundsException from Collections.swap.
     */
    public synchronized void swap(int fromPosition, int toPosition) {
        Collections.swap(this.photoList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView btn_down;
        private ImageView btn_up;
        private ImageView iv_crop;
        private ImageView image_view;
        private TextView txt_image_name;
        private TextView txt_size;

        public ViewHolder(View view) {
            super(view);
            this.image_view = view.findViewById(R.id.image_view);
            this.txt_image_name = view.findViewById(R.id.txt_image_name);
            this.txt_size = view.findViewById(R.id.txt_size);
            this.btn_up = view.findViewById(R.id.btn_up);
            this.btn_down = view.findViewById(R.id.btn_down);
            this.iv_crop = view.findViewById(R.id.iv_crop);
            // Each button reports getAdapterPosition, which can be NO_POSITION (-1) while a change
            // is pending; that value is passed on as is.
            this.btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    SelectPhotoListAdapter.listener.onItemClickDown(ViewHolder.this.getAdapterPosition(), view2);
                }
            });
            this.btn_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    SelectPhotoListAdapter.listener.onItemClickUp(ViewHolder.this.getAdapterPosition(), view2);
                }
            });
            this.iv_crop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    SelectPhotoListAdapter.listener.onItemClickCrop(ViewHolder.this.getAdapterPosition(), view2);
                }
            });
        }
    }
}

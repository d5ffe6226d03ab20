package com.galvarex.imagepdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.model.PhotoData;

import java.util.ArrayList;

/**
 * Horizontal strip of the selected photos; a tap on one hands its position to the listener.
 */
public class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.ViewHolder> {
    private ClickListener listener;
    private Context context;
    private ArrayList<PhotoData> photoList;

    public interface ClickListener {
        void onItemClick(int i, View view);
    }

    public SelectPhotoAdapter(Context context, ArrayList<PhotoData> arrayList) {
        this.context = context;
        this.photoList = arrayList;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Glide.with(this.context).load(this.photoList.get(i).getFilePath()).placeholder(ContextCompat.getDrawable(this.context, R.drawable.ic_image_placeholder)).into(viewHolder.image_view);
    }

    @Override
    public int getItemCount() {
        return this.photoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_view;

        public ViewHolder(View view) {
            super(view);
            this.image_view = view.findViewById(R.id.image_view);
            this.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    listener.onItemClick(ViewHolder.this.getAdapterPosition(), view2);
                }
            });
        }
    }
}

/*
 * Lists PDF files in a RecyclerView, one row per PdfModel, with the file name and its size plus
 * extension. Each bind reads the file at the model's path, so the name and size shown come from
 * disk rather than from stored values. Listeners are held in static fields, so every PdfAdapter
 * instance reports to the one set last, and holders forward their current adapter position to it.
 * setFilterlist swaps in a copied list and redraws all rows.
 */
package com.galvarex.imagepdf.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.model.PdfModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it is shared by all adapters and holders and must be set before any click is
     * forwarded.
     */
    public static ClickListener listener;
    /**
     * Must be set before the first long press, since onLongClick calls it directly.
     */
    public static LongClickListener longClickListener;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ITEM_GRID = 1;
    private Context context;
    private boolean isGrid = false;
    /**
     * The constructor keeps the caller's list itself, while setFilterlist replaces it with a
     * private copy.
     */
    private ArrayList<PdfModel> pdfList;

    public interface ClickListener {
        void onItemClick(int i, View view);
    }

    public interface LongClickListener {
        void onItemLongClick(int i, View view);
    }

    public PdfAdapter(Context context, ArrayList<PdfModel> list) {
        this.pdfList = list;
        this.context = context;
    }

    public void setFilterlist(ArrayList<PdfModel> list) {
        // Because of the copy, later edits to the list passed in do not change the rows;
        // notifyDataSetChanged then rebinds every row.
        this.pdfList = new ArrayList<>();
        this.pdfList.addAll(list);
        notifyDataSetChanged();
    }

    public PdfModel getItem(int i) {
        // Indexes the list currently shown, so after filtering a position refers to the filtered
        // rows.
        return this.pdfList.get(i);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        listener = clickListener;
    }

    public void setOnLongClickListener(LongClickListener clickListener) {
        longClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pdf, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            ViewHolder viewHolder2 = (ViewHolder) viewHolder;
            PdfModel pdfModel = this.pdfList.get(i);
            // File.length returns 0 for a missing file, so such a row shows a zero size instead of
            // failing.
            File file = new File(pdfModel.getPath());
            // Overwrites the model's name with the last path segment on every bind.
            pdfModel.setName(file.getName());
            viewHolder2.txt_folder_name.setText(pdfModel.getName());
            String filenameExtension = getFilenameExtension(pdfModel.getName());
            String formatShortFileSize = Formatter.formatShortFileSize(this.context, file.length());
            // A name with no dot, or one ending in a dot, shows the size alone.
            if (filenameExtension == null || filenameExtension.equalsIgnoreCase("")) {
                viewHolder2.txt_size.setText(formatShortFileSize);
                return;
            }
            // E.g. "scan.pdf" shows the formatted size, a comma, two spaces and ".pdf".
            viewHolder2.txt_size.setText(formatShortFileSize + ",  ." + filenameExtension);
        } catch (Exception e) {
            // A failure here is only logged, and the row keeps whatever text its recycled holder
            // had.
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView iv_image;
        private TextView txt_folder_name;
        private TextView txt_size;
        private LinearLayout btn_share;
        private LinearLayout btn_delete;

        public ViewHolder(View view) {
            super(view);
            this.iv_image = view.findViewById(R.id.iv_image);
            this.txt_folder_name = view.findViewById(R.id.txt_folder_name);
            this.txt_size = view.findViewById(R.id.txt_size);
            this.btn_share = view.findViewById(R.id.btn_share);
            this.btn_delete = view.findViewById(R.id.btn_delete);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and that value
            // is passed on unchanged.
            PdfAdapter.listener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            PdfAdapter.longClickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.pdf" gives "pdf"; with no dot, an empty
     * string comes back.
     */
    public static String getFilenameExtension(String str) {
        return str.lastIndexOf(".") < 0 ? "" : str.substring(str.lastIndexOf(".") + 1);
    }

    /**
     * Divides the kilobytes by 1024 and prints kilobytes up to 1 MB: 512 gives "512.00 KB", 1024
     * gives "1024.00 KB", and 2048 gives "2.00 MB".
     */
    public String size(int kiloBytes) {
        double megaBytes = kiloBytes / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (megaBytes <= 1.0d) {
            return decimalFormat.format(kiloBytes).concat(" KB");
        }
        return decimalFormat.format(megaBytes).concat(" MB");
    }

    @Override
    public int getItemCount() {
        return this.pdfList.size();
    }
}

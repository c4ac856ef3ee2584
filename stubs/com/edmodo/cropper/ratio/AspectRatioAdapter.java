// Stand-in for the cropper fork's aspect-ratio list (not served): rows of ratio titles built in
// code; tapping one selects it (drawn in the selected colour) and reports it.
package com.edmodo.cropper.ratio;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(AspectRatioItem item);
    }

    private final List<AspectRatioItem> items = Arrays.asList(
            new AspectRatioItem("自由", 1, 1, false),
            new AspectRatioItem("1:1", 1, 1, true),
            new AspectRatioItem("3:4", 3, 4, true),
            new AspectRatioItem("4:3", 4, 3, true),
            new AspectRatioItem("9:16", 9, 16, true),
            new AspectRatioItem("16:9", 16, 9, true));
    private int selected;
    private int selectedColor = Color.WHITE;
    private OnItemClickListener listener;

    public AspectRatioAdapter() {
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14);
        text.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(text);
        text.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selected = position;
            notifyDataSetChanged();
            if (listener != null) listener.onItemClick(items.get(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(items.get(position).getTitle());
        holder.text.setTextColor(position == selected ? selectedColor : Color.GRAY);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}

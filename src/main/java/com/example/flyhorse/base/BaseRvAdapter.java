/*
 * Generic RecyclerView adapter over a public data list. Subclasses supply the row layout for each
 * view type and fill each row in onBindItem, and a single listener receives clicks with the row's
 * position.
 */
package com.example.flyhorse.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public List<T> data = new ArrayList<>();
    public Context context;
    private OnItemClickListener listener;

    public abstract void onBindItem(BaseViewHolder holder, View view, T item);

    public abstract int getLayoutResId(int viewType);

    /**
     * Source of getItemCount; subclasses can override it to show more rows than data holds.
     */
    public int getDataItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getDataItemCount();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is set only here, so toast() works only after the first holder has been
        // created.
        context = parent.getContext();
        return new BaseViewHolder(LayoutInflater.from(context).inflate(getLayoutResId(viewType), parent, false));
    }

    /** Rows past the data (StartAdapter counts without data) are bound with a null item. */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, so it follows rows that moved after
            // binding; the listener set most recently is the one called.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
        onBindItem(holder, holder.itemView, position < data.size() ? data.get(position) : null);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

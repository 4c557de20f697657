/*
 * Generic base for a RecyclerView adapter over a list of T. It inflates one layout resource for
 * every holder and leaves holder creation and binding to subclasses through getViewHolder and
 * bindToViewHolder. The list may be null, which counts as zero items.
 */
package com.talrafen.fablist.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> items;
    protected Context context;

    private int resource;

    public RecyclerAdapter(Context context, List<T> items, int resource) {
        this.items = items;
        this.context = context;
        this.resource = resource;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return getViewHolder(view);
    }

    protected abstract VH getViewHolder(View view);

    /**
     * Replaces the list reference only; no change notification is sent.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        T dataItem = items.get(position);
        bindToViewHolder(dataItem, holder);
    }

    protected abstract void bindToViewHolder(T dataItem, VH holder);

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void clearItems() {
        // Clears the list object itself, so a list the caller passed in is emptied too; a null
        // list throws here.
        items.clear();
        notifyDataSetChanged();
    }

}

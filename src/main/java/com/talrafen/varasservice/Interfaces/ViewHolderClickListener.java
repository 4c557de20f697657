/*
 * Callback through which a list item's holder reports taps and long presses.
 */
package com.talrafen.varasservice.Interfaces;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderClickListener {

    void onViewClick(RecyclerView.ViewHolder viewHolder);

    void onViewLongClick(RecyclerView.ViewHolder viewHolder);
}

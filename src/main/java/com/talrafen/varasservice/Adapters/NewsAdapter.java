/*
 * Shows news entries as rows with title, date and only the first line of the detail, and opens a
 * dialog with the full entry when a row is tapped. Each bound holder gets its entry and this
 * adapter as its click listener. onViewClick passes the entry as a Parcelable argument to a new
 * ShowMessageDialog. The dialog reuses the row layout and NewsViewHolder to fill the same views,
 * allowing ten lines with scrolling.
 */
package com.talrafen.varasservice.Adapters;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.BaseFragment;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Helpers.Tag;
import com.talrafen.varasservice.Interfaces.ViewHolderClickListener;
import com.talrafen.varasservice.Model.News;
import com.talrafen.varasservice.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> implements ViewHolderClickListener {

    /**
     * Replaced as a whole by setItems; it starts empty so getItemCount is 0 before data arrives.
     */
    private List<News> dataItems = new ArrayList<>();
    private MainActivity activity;
    private final BaseFragment fragment;

    public NewsAdapter(MainActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        News news = dataItems.get(position);
        // A missing detail is cleared to an empty string so a recycled row does not keep the
        // previous entry's text.
        if (news.getDetail() != null) {
            holder.messageText.setText(dataItems.get(position).getDetail());
        } else {
            holder.messageText.setText("");
        }
        // Rows show one line of the detail as a preview; the dialog raises the limit to ten.
        holder.messageText.setMaxLines(1);
        holder.messageTitle.setText(dataItems.get(position).getTitle());
        holder.dateTextView.setText(SolarCalendar.getDateTime(dataItems.get(position).getTime()));
        holder.item = dataItems.get(position);
        // The holder reports clicks through this field, so a holder that was never bound has no
        // listener and ignores taps.
        holder.viewHolderClickListener = this;
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws all rows.
     */
    public void setItems(List<News> result) {
        this.dataItems = result;
        notifyDataSetChanged();
    }

    @Override
    public void onViewClick(RecyclerView.ViewHolder viewHolder) {
        // A new dialog is built on every tap. The News reaches it only through the arguments
        // bundle, so it is still there if the fragment manager recreates the dialog.
        NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = new ShowMessageDialog();
        Bundle args = new Bundle();
        // Read back under the same key in ShowMessageDialog.onCreate.
        args.putParcelable(Tag.NEWS_TAG, newsViewHolder.item);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "Message Fragment");
    }

    @Override
    public void onViewLongClick(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Static so the fragment manager can recreate it with its no-argument constructor; all its
     * state comes from getArguments.
     */
    public static class ShowMessageDialog extends DialogFragment {
        private News news;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            news = getArguments().getParcelable(Tag.NEWS_TAG);

        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.message_item, container, false);
            // The holder is made only to look up the row's views. Its click listener stays null,
            // so taps inside the dialog do nothing.
            NewsViewHolder newsViewHolder = new NewsViewHolder(view);

            // Unlike the list, a null detail leaves the layout's own text untouched.
            if (news.getDetail() != null) {
                newsViewHolder.messageText.setText(news.getDetail());
            }
            newsViewHolder.messageText.setMaxLines(10);
            // Without a scrolling movement method, text beyond ten lines would be cut off with no
            // way to reach it.
            newsViewHolder.messageText.setMovementMethod(new ScrollingMovementMethod());
            newsViewHolder.messageTitle.setText(news.getTitle());
            newsViewHolder.dateTextView.setText(SolarCalendar.getDateTime(news.getTime()));
            newsViewHolder.item = news;

            return view;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The title bar is removed here because requestFeature must be called before the
            // dialog's content is set, which DialogFragment does after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }


    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        News item;
        ViewHolderClickListener viewHolderClickListener;
        TextView messageText;
        TextView messageTitle;
        TextView dateTextView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.mesage);
            messageTitle = itemView.findViewById(R.id.title);
            dateTextView = itemView.findViewById(R.id.message_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewClick(NewsViewHolder.this);
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewLongClick(NewsViewHolder.this);
                    }
                    // Returning false leaves the long click unconsumed; this adapter's
                    // onViewLongClick does nothing.
                    return false;
                }
            });

        }
    }
}

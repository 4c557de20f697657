/*
 * Shows GalleryPic images in a RecyclerView as thumbnails with a solar-calendar time stamp, and
 * opens a tapped picture in a dialog. Each holder built in onCreateViewHolder gets the adapter as
 * its click listener. A tap puts the holder's GalleryPic into the arguments of ShowPictureDialog
 * as a Parcelable, and the dialog rebuilds the gallery_item layout from it. The list starts empty
 * and changes only through setGalleryPics or addPic, neither of which notifies the view.
 */
package com.talrafen.varasservice.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Helpers.SolarCalendar;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Interfaces.ViewHolderClickListener;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.R;

import java.util.LinkedList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements ViewHolderClickListener {
    /**
     * Bundle key shared by onViewClick, which writes the picture, and ShowPictureDialog.onCreate,
     * which reads it back.
     */
    private static final String GALERY_PIC_TAG = "galery_pic_tag";
    List<GalleryPic> galleryPics;
    BaseActivity activity;

    public GalleryAdapter(BaseActivity activity) {
        this.activity = activity;
        this.galleryPics = new LinkedList<>();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        GalleryViewHolder galleryViewHolder = new GalleryViewHolder(view);
        // The listener is set once, when the holder is created, and is kept across rebinds.
        galleryViewHolder.viewHolderClickListener = this;
        return galleryViewHolder;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        holder.galleryPic = galleryPics.get(position);
        // Asks for a 100dp square converted to pixels, for example 200 by 200 px at a density of
        // 2.
        Utils.loadWithGlide(activity, galleryPics.get(position).getImage(), (int) Utils.pxFromDP(100, activity), (int) Utils.pxFromDP(100, activity), holder.galleryImage);
        holder.timeTextView.setText(SolarCalendar.getDateTime(holder.galleryPic.getTime()));
    }

    @Override
    public int getItemCount() {
        return galleryPics.size();
    }

    @Override
    public void onViewClick(RecyclerView.ViewHolder viewHolder) {
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder) viewHolder;
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = new ShowPictureDialog();
        Bundle args = new Bundle();
        // Passing the picture through the arguments Bundle lets the fragment framework restore the
        // dialog with the same picture after recreation.
        args.putParcelable(GALERY_PIC_TAG, galleryViewHolder.galleryPic);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "Galery Fragment");
    }

    @Override
    public void onViewLongClick(RecyclerView.ViewHolder viewHolder) {

    }

    public List<GalleryPic> getGalleryPics() {
        return galleryPics;
    }

    public void setGalleryPics(List<GalleryPic> galleryPics) {
        // Replaces the list reference without notifying, so the caller must call a notify method
        // afterwards.
        this.galleryPics = galleryPics;
    }

    /**
     * Appends to the current list without notifying the RecyclerView.
     */
    public void addPic(GalleryPic galleryPic) {
        this.galleryPics.add(galleryPic);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        GalleryPic galleryPic;
        ViewHolderClickListener viewHolderClickListener;
        ImageView galleryImage;
        TextView timeTextView;
        ProgressBar progressBar;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            galleryImage = itemView.findViewById(R.id.gallery_image);
            timeTextView = itemView.findViewById(R.id.image_time);
            progressBar = itemView.findViewById(R.id.progressBar);
            // Tints the loading spinner with colorPrimary as soon as the row is created.
            chageProgressbarColor(progressBar, itemView.getContext());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewClick(GalleryViewHolder.this);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewLongClick(GalleryViewHolder.this);
                    }
                    // Returning false leaves the long press unconsumed, so releasing it can still
                    // trigger the click that opens the picture dialog.
                    return false;
                }
            });
        }
    }

    /**
     * Below Lollipop the spinner drawable is wrapped with DrawableCompat to tint it and then
     * unwrapped back into the bar. On newer versions a SRC_IN color filter recolors the spinner
     * directly.
     */
    private static void chageProgressbarColor(ProgressBar progressBar, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows one picture full size. The framework needs a public no-argument constructor to
     * recreate it, so the picture comes from the arguments rather than from constructor
     * parameters.
     */
    public static class ShowPictureDialog extends DialogFragment {
        private GalleryViewHolder holder;
        private GalleryPic galleryPic;

        public ShowPictureDialog() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the picture stored under GALERY_PIC_TAG; it depends on arguments having been
            // set before show.
            galleryPic = getArguments().getParcelable(GALERY_PIC_TAG);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, container, false);

            // Reuses GalleryViewHolder only to find the views. Its viewHolderClickListener stays
            // null, so taps inside the dialog do nothing.
            holder = new GalleryAdapter.GalleryViewHolder(view);
            holder.galleryPic = galleryPic;
            // Loads without the 100dp size used for list thumbnails.
            Utils.loadWithGlide(getContext(), galleryPic.getImage(), holder.galleryImage);
            holder.timeTextView.setText(SolarCalendar.getDateTime(galleryPic.getTime()));
            // The time text is enlarged to 16sp for the dialog.
            holder.timeTextView.setTextSize(16);
            return view;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            // Drops the title bar and makes the window background transparent, so only the
            // inflated layout is visible.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels any pending Glide load and releases the image for this view. The holder is
            // assigned in onCreateView.
            Glide.clear(holder.galleryImage);
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }
}

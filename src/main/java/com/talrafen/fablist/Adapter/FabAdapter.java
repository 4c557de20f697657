/*
 * Shows FabItem entries in a RecyclerView through the generic RecyclerAdapter. Each row gets its
 * title, a circular image loaded by Glide and a click listener that reports the row's item. Each
 * item is animated only the first time it binds after a reset, and showingAnimation picks the open
 * or the close animation. resetAnimations sets that choice, forgets which items were animated and
 * rebinds every row. The static bind and image helpers take everything they need as arguments, so
 * they can also fill a FabHolder outside this adapter.
 */
package com.talrafen.fablist.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talrafen.fablist.FabItem;
import com.talrafen.fablist.FabItemClickListener;
import com.talrafen.fablist.R;

import java.util.LinkedList;
import java.util.List;

public class FabAdapter extends RecyclerAdapter<FabItem, FabAdapter.FabHolder> {

    private FabItemClickListener fabItemClickListener;
    /**
     * Optional placeholder, shown before the Glide image arrives and again if the load fails; null
     * means no placeholder.
     */
    private Bitmap defaultDrawable;
    private final RecyclerView recyclerView;
    /**
     * Items already animated since the last reset, matched by equals, so a row scrolled back into
     * view is not animated again.
     */
    private List<FabItem> animatedItems = new LinkedList<FabItem>();
    /**
     * Chooses the animation for items not yet animated: true plays open_anim and shows the row,
     * false plays close_anim and hides it.
     */
    boolean showingAnimation = true;

    public static class FabHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView label;
        /**
         * The item last bound to this holder. The click listener reads it at click time, so a
         * recycled holder reports its current item.
         */
        public FabItem fabItem;

        public FabHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            image = itemView.findViewById(R.id.image);
        }

        public void setFabClickListener(final FabItemClickListener fabClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null listener leaves the row clickable, but a click does nothing.
                    if (fabClickListener != null) {
                        fabClickListener.onFabSelected(fabItem);
                    }
                }
            });
        }
    }

    public FabAdapter(RecyclerView mRecyclerView) {
        // No list yet, so getItemCount returns 0 until setItems supplies one.
        super(mRecyclerView.getContext(), null, R.layout.main_item);
        this.recyclerView = mRecyclerView;
    }

    public FabAdapter(RecyclerView recyclerView, List<FabItem> items) {
        super(recyclerView.getContext(), items, R.layout.main_item);
        this.recyclerView = recyclerView;
    }

    @Override
    protected FabHolder getViewHolder(View view) {
        return new FabHolder(view);
    }

    @Override
    protected void bindToViewHolder(FabItem dataItem, FabHolder holder) {
        bindItemToHolder(context, dataItem, holder, defaultDrawable, fabItemClickListener);
        setAnimation(holder.itemView, dataItem);
    }

    private void setAnimation(View viewToAnimate, FabItem fabItem) {
        // Runs at most once per item until resetAnimations clears the list; later binds of the
        // same item leave the view as it is.
        if (!animatedItems.contains(fabItem)) {
            if (showingAnimation) {
                startOpenAnimate(context, viewToAnimate);
            } else {
                startCloseAnimation(context, viewToAnimate);
            }
            animatedItems.add(fabItem);
        }
    }

    public static void startOpenAnimate(Context context, final View viewToAnimate) {
        // Made visible first because an earlier close animation may have left the view GONE.
        viewToAnimate.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.open_anim);
        viewToAnimate.startAnimation(animation);
    }

    public static void startCloseAnimation(Context context, final View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.close_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not keep its end state, so the view is hidden explicitly
                // once the close animation finishes.
                viewToAnimate.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewToAnimate.startAnimation(animation);
    }

    public void resetAnimations(boolean showingAnimation) {
        this.showingAnimation = showingAnimation;
        // Clearing the list lets every item animate again on its next bind.
        animatedItems.clear();
        // The full rebind is posted to the RecyclerView's message queue, so it runs after the
        // current call returns, not inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClick(FabItemClickListener fabItemClickListener) {
        this.fabItemClickListener = fabItemClickListener;
    }

    public void setDefaultBitmap(Bitmap defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public void removeItem(FabItem item) {
        // The item must be in the list, since indexOf gives -1 otherwise and remove(-1) throws.
        // Example: removing index 1 of five items sends a removal at 1, then a change from 1 over
        // 4 positions, so later rows rebind at their new positions.
        int fabItemIndex = items.indexOf(item);
        items.remove(fabItemIndex);
        notifyItemRemoved(fabItemIndex);
        notifyItemRangeChanged(fabItemIndex, items.size());
    }

    public void addItem(FabItem item) {
        // Skips null and items already present by equals; no change is notified here.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public static void bindItemToHolder(Context context, FabItem dataItem, FabHolder holder, Bitmap defaultDrawable, FabItemClickListener fabItemClickListener) {
        holder.label.setText(dataItem.title);
        // Stored on the holder so a click sees the item of the latest bind.
        holder.fabItem = dataItem;
        loadCircleWithGlide(context, dataItem.imageUrl, holder.image, defaultDrawable);
        holder.setFabClickListener(fabItemClickListener);
    }

    public static void bindItemToHolder(Context context, FabItem dataItem, FabAdapter.FabHolder fabHolder, Bitmap defaultDrawable) {
        bindItemToHolder(context, dataItem, fabHolder, defaultDrawable, null);
    }

    public static void loadCircleWithGlide(Context context, String url, ImageView imageView, final Bitmap defaultDrawable) {

        if (defaultDrawable != null) {
            // The placeholder is set before the request so a recycled view doesn't keep showing
            // the previous row's image while Glide loads.
            imageView.setImageDrawable(getCircularBitmapDrawable(context, defaultDrawable));
        }
        // Glide is given the application context, so the request is not tied to an activity's
        // lifecycle.
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageDrawable(getCircularBitmapDrawable(context, resource));
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (defaultDrawable != null) {
                            imageView.setImageDrawable(getCircularBitmapDrawable(context, defaultDrawable));
                        } else {
                            // With no placeholder, a failed load leaves the view empty instead of
                            // showing the earlier image.
                            imageView.setImageDrawable(null);
                        }
                    }
                });
    }

    private static Drawable getCircularBitmapDrawable(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // setCircular clips the bitmap to a circle whose diameter is its shorter side.
        circularBitmapDrawable.setCircular(true);
        return circularBitmapDrawable;
    }

}

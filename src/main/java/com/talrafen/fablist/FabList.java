/*
 * A floating button list: one main item is shown, and tapping it opens a drawer (a RecyclerView)
 * holding every other item. setList builds the drawer from the caller's list. Picking a drawer
 * item swaps it with the main item, informs the registered listener and closes the drawer. The
 * shared opened flag drives setRecyclerVisibility, which animates the label and drawer and sets or
 * clears the backdrop. Call setDefaultDrawable before setList so the adapter gets the default
 * bitmap.
 */
package com.talrafen.fablist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrafen.fablist.Adapter.FabAdapter;

import java.util.List;

public class FabList extends LinearLayout {

    private FabAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private FabAdapter.FabHolder mainItemHolder;
    private View mainItemView;
    private FabItem mainItem;

    private FabItemClickListener fabClickListener;

    private Bitmap defaultBitmap;
    /**
     * The caller's own list, not a copy: the main item is removed from it and later swaps write
     * into it.
     */
    List<FabItem> fabItems;
    /**
     * True while the drawer and the main label are shown; each toggle must be followed by
     * setRecyclerVisibility.
     */
    boolean opened = false;


    public FabList(Context context) {
        super(context);
        initialize();
    }

    public FabList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    public FabList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        // Inflated into this view, so the main item's views live in the returned root, which the
        // holder below is built from.
        View view = View.inflate(getContext(), R.layout.root_view_layout, this);

        mainItemView = findViewById(R.id.main_item);
        mainItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                opened = !opened;
                setRecyclerVisibility();
            }
        });

        mainItemHolder = new FabAdapter.FabHolder(view);
        // The main label starts hidden and is shown only by the open animation.
        mainItemHolder.label.setVisibility(GONE);
        // A tap on the whole layout outside the items closes an open drawer and does nothing when
        // it is closed.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    opened = false;
                    setRecyclerVisibility();
                }
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    public void setList(List<FabItem> list, int initialSelect) {
        // An empty list or an out-of-range index hides everything. For example, with 3 items an
        // initialSelect of 3 fails the check because 3 > 2.
        if(list.isEmpty() || initialSelect > list.size() - 1 || initialSelect < 0){
            mainItemHolder.itemView.setVisibility(INVISIBLE);
            if (mAdapter != null) {
               mAdapter.clearItems();
            }
            mRecyclerView.setVisibility(INVISIBLE);
            opened = false;
            return;
        }
        mainItemHolder.itemView.setVisibility(VISIBLE);
        fabItems = list;
        setMainItemView(list.get(initialSelect));
        initializeDrawerRecyclerView();
    }

    private void setMainItemView(FabItem fabItem) {
        mainItem = fabItem;
        FabAdapter.bindItemToHolder(getContext(), mainItem, mainItemHolder, defaultBitmap);
    }


    private void initializeDrawerRecyclerView() {

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Items fill from the bottom, so the drawer grows upward.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // mainItem is the item just selected; it is removed from the caller's list, so the drawer
        // holds only the others.
        fabItems.remove(mainItem);
        // A new adapter is built on each setList call.
        mAdapter = new FabAdapter(mRecyclerView, fabItems);
        mAdapter.setDefaultBitmap(defaultBitmap);
        mAdapter.setOnItemClick(new FabItemClickListener() {
            @Override
            public void onFabSelected(FabItem fabItem) {
                if (fabClickListener != null) {
                    fabClickListener.onFabSelected(fabItem);
                }
                // The listener sees the tap first. The item shown before then takes the chosen
                // item's place in the drawer.
                fabItems.set(fabItems.indexOf(fabItem), mainItem);
                mAdapter.notifyDataSetChanged();
                setMainItemView(fabItem);
                opened = false;
                setRecyclerVisibility();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super is called so the click listeners still fire.
        super.onTouchEvent(event);
        boolean wasOpen = opened;
        if (opened) {
            opened = false;
            setRecyclerVisibility();
        }
        // Returns true only when the drawer was open, so the touch is consumed while it closes.
        // When it is closed, returning false leaves the gesture unclaimed by this view.
        return wasOpen;
    }

    private void setRecyclerVisibility() {
        if (opened) {
            setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bsck));
            FabAdapter.startOpenAnimate(getContext(), mainItemHolder.label);
            FabAdapter.startOpenAnimate(getContext(), mRecyclerView);
        } else {
            FabAdapter.startCloseAnimation(getContext(), mainItemHolder.label);
            FabAdapter.startCloseAnimation(getContext(), mRecyclerView);
            setBackground(null);
        }
    }


    public void setDefaultDrawable(Drawable defaultDrawable) {
        // Converted once here. The adapter receives it only when setList creates the adapter,
        // while the main item picks it up on each bind.
        defaultBitmap = getBitmap(defaultDrawable);
    }



    public void setFabClickListener(FabItemClickListener fabClickListener) {
        this.fabClickListener = fabClickListener;
    }

    public static Bitmap getBitmap(Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // The drawable needs a positive intrinsic width and height, because createBitmap rejects
        // sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the full canvas so the drawable is drawn at its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public FabItem getSelecteItem(){
        if(mainItemHolder != null){
            // Reads the item the main holder carries rather than the mainItem field.
            return mainItemHolder.fabItem;
        }
        return null;
    }
}

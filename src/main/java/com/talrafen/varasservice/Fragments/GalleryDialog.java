/*
 * Shows the user's gallery pictures in a grid inside a dialog with no title and a transparent
 * window. onCreateView inflates the layout, tints the progress bar and attaches an adapter. Each
 * onStart shows the progress bar and requests the images again. A non-empty reply fills the
 * adapter and sets the column count. An empty or null reply shows a message and dismisses the
 * dialog, and an error dismisses it as well.
 */
package com.talrafen.varasservice.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Adapters.GalleryAdapter;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.List;

public class GalleryDialog extends DialogFragment {
    private RecyclerView recyclerView;
    private GalleryAdapter galeryAddapter;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery, container, false);
        recyclerView = view.findViewById(R.id.gallery_recyclerview);
        progressBar=view.findViewById(R.id.progressBar);
        chageProgressbarColor();
        initViews();

        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature has to be requested before content is added, and the dialog is
        // created before onCreateView supplies the layout.
        dialog.getWindow().requestFeature (Window.FEATURE_NO_TITLE);
        // A transparent window leaves only the layout's own background visible around the grid.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void initViews() {
        recyclerView.setHasFixedSize(true);
        // One column is a starting value, and updateView replaces it once the pictures are known.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),1);
        recyclerView.setLayoutManager(layoutManager);
        galeryAddapter = new GalleryAdapter((BaseActivity) getActivity());
        recyclerView.setAdapter(galeryAddapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bar is shown on every start and hidden again in onComplete or onError.
        showProgressBar();
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
        ServiceHelper.getGalleryImages(sharedPreferences.getUserID(), new CustomObserver<ServiceHelper.GalleryResult>((BaseActivity) getActivity()) {
            @Override
            public void onComplete() {
                // super.onComplete is not called here, so only the progress bar changes.
                hideProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgressBar();
                // The state-loss variant is used because an error can arrive after the dialog's
                // state is saved, while the plain dismiss calls below only run when isResumed() is
                // true.
                dismissAllowingStateLoss();
            }

            @Override
            public void onNext(ServiceHelper.GalleryResult galleryResult) {
                // Skips UI work if the reply arrives after the dialog was dismissed or left the
                // screen; onStart asks again when it comes back.
                if (isResumed()) {
                    if (galleryResult.result != null) {
                        if (galleryResult.result.size() > 0) {
                            updateView(galleryResult.result);
                        } else {
                            showMessage(R.string.no_pic);
                            dismiss();
                        }
                    } else {
                        showMessage(R.string.no_pic);
                        dismiss();
                    }
                }
            }
        });
    }

    private void showMessage(int res) {
        // A reply can arrive after the dialog is detached, and then no message is shown.
        if(getActivity()!=null)
         ((BaseActivity)getActivity()).showMessage(res);
    }

    private void updateView(List<GalleryPic> result) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The span count is the smaller of the picture count and 3. Two pictures give 2 columns,
        // and seven pictures give 3. onNext never passes an empty list here.
        gridLayoutManager.setSpanCount(result.size()<3?result.size():3);
        galeryAddapter.setGalleryPics(result);
        galeryAddapter.notifyDataSetChanged();
    }

    /**
     * This needs onCreateView to have run, since galeryAddapter is only created in initViews.
     */
    public void addPic(GalleryPic galleryPic) {
        galeryAddapter.addPic(galleryPic);
        galeryAddapter.notifyDataSetChanged();
    }

    private void chageProgressbarColor(){
        // Before Lollipop the drawable is wrapped and tinted through DrawableCompat, and newer
        // versions apply an SRC_IN color filter instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(),R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }else{
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }
}

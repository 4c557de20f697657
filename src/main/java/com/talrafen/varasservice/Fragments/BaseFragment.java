package com.talrafen.varasservice.Fragments;

import android.support.v4.app.Fragment;

import com.talrafen.varasservice.Activities.BaseActivity;

/**
 * Base of the app's pages. NavigationPagerAdapter calls onPageShow when the page becomes the
 * shown one (its view exists by then) and onPageHide when another page replaces it.
 */
public class BaseFragment extends Fragment {

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    /**
     * True while the fragment is added and has an activity.
     */
    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public void showMessage(int resId) {
        if (isAttached())
            ((BaseActivity) getActivity()).showMessage(resId);
    }
}

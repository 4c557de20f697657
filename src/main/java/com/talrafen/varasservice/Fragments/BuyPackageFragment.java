/*
 * Lists the packages on offer in a two-column grid and reloads them from the server, for the
 * stored user id, every time the page is shown. A status line replaces the list with a "no
 * packages" message on an empty reply or a "no content" message on an error. When the first
 * returned package has status 1, the MainActivity drawer and pager are unlocked and
 * GoogleMapFragment.packageBuyNeeded is cleared. The adapter is built with both the MainActivity
 * host and this fragment.
 */
package com.talrafen.varasservice.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Adapters.PackageAdapter;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Model.PackageData;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.List;

public class BuyPackageFragment extends BaseFragment {
    /**
     * Created in onCreateView. onPageShow uses it, so the view must exist before the page is
     * shown.
     */
    private PackageAdapter mAdapter;
    private TextView status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_package_page, container, false);
        initializeRecyclerView(view);
        status = view.findViewById(R.id.status);
        return view;
    }

    @Override
    public void onPageShow() {
        // Asks the adapter to close its dialog before the list is loaded again.
        mAdapter.dismisDialog();
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        ServiceHelper.getPackages(preferenceHelper.getUserID(), new CustomObserver<ServiceHelper.PackageResult>((BaseActivity) getActivity()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Checked after super.onError, so the base error handling still runs for a
                // detached fragment while the status view is left alone.
                if (!isAttached())
                    return;
                status.setText(getString(R.string.no_content));
                status.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(ServiceHelper.PackageResult packageResult) {
                if (!isAttached())
                    return;
                // A null result and an empty list both end with no_packages; only a failed request
                // shows no_content.
                if (packageResult.result != null) {
                    status.setVisibility(View.GONE);
                    updateView(packageResult.result);
                } else {
                    status.setText(getString(R.string.no_packages));
                    status.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateView(List<PackageData> packageDatas) {
        if (packageDatas.size() == 0) {
            status.setText(getString(R.string.no_packages));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
            try {
                // Only the first item's status is checked. Example: statuses [1, 0] unlock the
                // drawer, while [0, 1] leave it as it was.
                if (packageDatas.get(0).getStatus() == 1) {
                    ((MainActivity) getActivity()).lockDrawerAndPager(false);
                    GoogleMapFragment.packageBuyNeeded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on both branches, so an empty reply also clears the items shown before.
        mAdapter.setItems(packageDatas);
    }

    private void initializeRecyclerView(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Grid of two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PackageAdapter((MainActivity) getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
    }
}

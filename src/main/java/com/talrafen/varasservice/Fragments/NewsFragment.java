/*
 * Shows news items in a RecyclerView, reusing the messages_page layout and its
 * message_recyclerView and status views. Each onPageShow fetches the news through
 * ServiceHelper.getNews with no user id. A reply is applied only while the fragment is attached.
 * An empty or null list shows the no-news text, and an error shows the no-content text.
 */
package com.talrafen.varasservice.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Adapters.NewsAdapter;
import com.talrafen.varasservice.Model.News;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.List;

public class NewsFragment extends BaseFragment {

    private NewsAdapter mAdapter;
    private TextView status;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_page, container, false);
        initializeRecyclerView(view);
        this.status = view.findViewById(R.id.status);
        return view;
    }

    @Override
    public void onPageShow() {

        ServiceHelper.getNews(new CustomObserver<ServiceHelper.GetNewsResult>((BaseActivity) getActivity()) {
            public void onNext(ServiceHelper.GetNewsResult newsResult) {
                // Dropped when detached, so getString and the views are not used without a host.
                if (isAttached()) {
                    if (newsResult.result != null) {
                        status.setVisibility(View.GONE);
                        updateView(newsResult.result);
                    } else {
                        // A null result changes only the status text; the adapter keeps the items
                        // it already had.
                        status.setText(getString(R.string.no_news));
                        status.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After super.onError, the status switches to the no-content text, but only while
                // attached.
                if (!isAttached())
                    return;
                status.setText(getString(R.string.no_content));
                status.setVisibility(View.VISIBLE);
            }

        });
    }

    private void updateView(List<News> result) {
        // An empty list gets the no-news text but is still passed to the adapter, which clears any
        // earlier rows.
        if (result.size() == 0) {
            status.setText(getString(R.string.no_news));
            status.setVisibility(View.VISIBLE);
        } else
            status.setVisibility(View.GONE);
        this.mAdapter.setItems(result);
    }

    private void initializeRecyclerView(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.message_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.mAdapter = new NewsAdapter((MainActivity) getActivity(), this);
        mRecyclerView.setAdapter(this.mAdapter);
    }
}

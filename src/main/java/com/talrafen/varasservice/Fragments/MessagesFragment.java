/*
 * Lists the user's messages in a RecyclerView, with a status line for the empty and error cases.
 * onCreateView builds the view and adapter once. Each onPageShow asks ServiceHelper.getMessages
 * for the stored user id and, if the fragment is still attached, passes the reply to updateView or
 * shows a placeholder. A null result and an error both empty the adapter, so no old messages stay
 * on screen.
 */
package com.talrafen.varasservice.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Adapters.MessageListAdapter;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Model.Message;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.LinkedList;
import java.util.List;

public class MessagesFragment extends BaseFragment {
    private MessageListAdapter mAdapter;
    private TextView status;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_page, container, false);
        // Set before any request can return; every reply path changes its text or visibility.
        this.status = view.findViewById(R.id.status);
        initializeRecyclerView(view);
        return view;
    }


    @Override
    public void onPageShow() {
        Log.d("PsgeShow()", "OnPageShow() in MessagesFragment");
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
        ServiceHelper.getMessages(sharedPreferences.getUserID(), new CustomObserver<ServiceHelper.GetMessagesResult>((BaseActivity) getActivity()) {
            public void onNext(ServiceHelper.GetMessagesResult messageResult) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // getString and the views need a host.
                if (isAttached()) {
                    if (messageResult.result != null) {
                        status.setVisibility(View.GONE);
                        updateView(messageResult.result);
                    } else {
                        status.setText(getString(R.string.no_message));
                        status.setVisibility(View.VISIBLE);
                        // The last message deleted: it leaves the list too.
                        mAdapter.setItems(new LinkedList());
                    }
                }
            }

            public void onError(Throwable e) {
                // super.onError runs even when the fragment is detached; only the view updates are
                // skipped.
                super.onError(e);
                if (!isAttached())
                    return;
                status.setText(getString(R.string.no_content));
                status.setVisibility(View.VISIBLE);
                mAdapter.setItems(new LinkedList());
            }
        });
    }

    private void updateView(List<Message> result) {
        // An empty list shows the same no-message text as a null result, and the adapter still
        // gets the list, so old rows go.
        if (result.size() == 0) {
            status.setText(getString(R.string.no_message));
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
        // The adapter receives this fragment as well as the activity.
        this.mAdapter = new MessageListAdapter((MainActivity) getActivity(), this);
        mRecyclerView.setAdapter(this.mAdapter);
    }
}

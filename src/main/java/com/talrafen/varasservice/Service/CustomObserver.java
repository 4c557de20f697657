package com.talrafen.varasservice.Service;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Application.VarasApplication;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server reply. Errors are told to the user through the activity (or a Toast when
 * there is none). An enabled loading dialog shows on subscribe and closes on complete or error.
 */
public class CustomObserver<T> implements Observer<T> {
    private final BaseActivity activity;
    private Context dialogContext;
    private Dialog loadingDialog;

    public CustomObserver(BaseActivity activity) {
        this.activity = activity;
    }

    public CustomObserver<T> enableLoadingDialog(Context context) {
        return enableLoadingDialog(context, true);
    }

    /**
     * The dialog is used only when show is true.
     */
    public CustomObserver<T> enableLoadingDialog(Context context, boolean show) {
        dialogContext = show ? context : null;
        return this;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (dialogContext != null)
            loadingDialog = Utils.showLoadingDialog(dialogContext);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        closeLoadingDialog();
        if (activity != null)
            activity.showMessage(R.string.unknown_error);
        else
            Toast.makeText(VarasApplication.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
        closeLoadingDialog();
    }

    private void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
    }
}

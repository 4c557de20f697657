package com.talrafen.varasservice.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.talrafen.varasservice.NetworkChangeReceiver;
import com.talrafen.varasservice.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common base of the app's screens: toast messages, the connectivity check, permission requests
 * with listeners, and started activities whose result goes to a listener. While started it hears
 * network changes.
 */
public class BaseActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkListener {

    public interface PermisionGrantListener {
        void onPermisionGranted();

        void onPermisionDenied();
    }

    /**
     * Receives the result of an activity started with startForResult.
     */
    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private boolean messagesFromTop = false;
    /**
     * Request codes are kept small: FragmentActivity only accepts codes in the lower 16 bits.
     */
    private int nextRequestCode = 1;
    /**
     * Permission requests by request code, oldest first. The system shows one request at a time
     * and cancels any asked while another is showing, so only the first one is asked and the
     * others wait for its answer.
     */
    private final LinkedHashMap<Integer, PermissionRequest> permissionRequests = new LinkedHashMap<>();
    private boolean askingPermission = false;
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();

    private static class PermissionRequest {
        final String[] permissions;
        final PermisionGrantListener listener;

        PermissionRequest(String[] permissions, PermisionGrantListener listener) {
            this.permissions = permissions;
            this.listener = listener;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(this, this);
    }

    @Override
    public void onNetworkStateChange(boolean hasInternet) {
    }

    /**
     * Messages shown by this screen from now on appear at its top.
     */
    public void showMessagesFromTop() {
        messagesFromTop = true;
    }

    public void showTopMessage(String message) {
        showToast(message, true);
    }

    public void showMessage(int resId) {
        showToast(getString(resId), messagesFromTop);
    }

    private void showToast(String message, boolean top) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        if (top)
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Returns true when a network is connected; otherwise shows no_internet at the top and
     * returns false.
     */
    public boolean checkInternetConnectionShowTop(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        showTopMessage(getString(R.string.no_internet));
        return false;
    }

    /**
     * Asks for the location permissions the map needs.
     */
    public void requestPermisions(PermisionGrantListener listener) {
        requestPermisions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, listener);
    }

    /**
     * Calls onPermisionGranted at once when every permission is already granted. Otherwise the
     * user is asked and the listener hears the answer.
     */
    public void requestPermisions(String[] permissions, PermisionGrantListener listener) {
        if (hasPermissions(permissions)) {
            listener.onPermisionGranted();
            return;
        }
        permissionRequests.put(nextRequestCode++, new PermissionRequest(permissions, listener));
        askNextPermission();
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Waiting requests whose permissions were granted meanwhile are answered at once; the first
     * one still missing a permission is asked.
     */
    private void askNextPermission() {
        while (!askingPermission && !permissionRequests.isEmpty()) {
            Iterator<Map.Entry<Integer, PermissionRequest>> iterator = permissionRequests.entrySet().iterator();
            Map.Entry<Integer, PermissionRequest> next = iterator.next();
            if (hasPermissions(next.getValue().permissions)) {
                iterator.remove();
                next.getValue().listener.onPermisionGranted();
            } else {
                askingPermission = true;
                ActivityCompat.requestPermissions(this, next.getValue().permissions, next.getKey());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = permissionRequests.remove(requestCode);
        if (request == null)
            return;
        askingPermission = false;
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            request.listener.onPermisionGranted();
        else
            request.listener.onPermisionDenied();
        askNextPermission();
    }

    /**
     * Starts the activity; its result goes to the listener.
     */
    public void startForResult(Intent intent, ActivityResultListener listener) {
        int requestCode = nextRequestCode++;
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        }
    }
}

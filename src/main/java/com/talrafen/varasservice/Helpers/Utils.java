package com.talrafen.varasservice.Helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.talrafen.fablist.Adapter.FabAdapter;
import com.talrafen.varasservice.Model.Events.EventCommonData;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Utils {

    private static final String NOTIFICATION_CHANNEL = "events";
    // Each push gets its own notification id, so a new one does not replace an older one.
    private static final AtomicInteger notificationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * Sends the push id for the user when both are known and the server has not yet taken it.
     * A "0" reply clears the flag; errors are left for the next try (login, network change).
     */
    public static void sendToken(final SharedPreferenceHelper preferenceHelper) {
        long userId = preferenceHelper.getUserID();
        String pushId = preferenceHelper.getOneSignalID();
        if (userId == -1 || pushId.isEmpty() || !preferenceHelper.getSendTokenNeded())
            return;
        ServiceHelper.sendToken(userId, pushId, new Observer<ServiceHelper.StringResult>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ServiceHelper.StringResult value) {
                if ("0".equals(value.error))
                    preferenceHelper.setSendTokenNeeded(false);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Starts the app afresh at its launcher screen in a new task, closing the screens of the old
     * one. The process keeps running (the int is not used).
     */
    public static void restart(Context context, int code) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Latin digits to Persian digits; null stays null (server fields may be missing).
     */
    public static String localeNumber(String text) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + chars[i] - '0');
        }
        return new String(chars);
    }

    public static void callPhoneNumber(String phoneNumber, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void chageProgressbarColor(ProgressBar progressBar, Context context, int colorRes) {
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the event's message under the app name, with the time as sub text. A tap opens the
     * activity with the data under "notification_common_data".
     */
    public static void createNotification(Context context, Class<?> activityClass, String time, EventCommonData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = notificationId.incrementAndGet();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("notification_common_data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.map_car_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(data.getMessage())
                .setSubText(time)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    /**
     * A circular image, with the default profile picture until it loads or when it fails.
     */
    public static void loadCircleWithGlide(Context context, String url, ImageView imageView) {
        FabAdapter.loadCircleWithGlide(context, url, imageView,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile));
    }

    public static void loadWithGlide(Context context, String url, int width, int height, ImageView imageView) {
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    public static void loadWithGlide(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Shows a small spinner the user cannot dismiss; the caller closes it.
     */
    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        chageProgressbarColor(progressBar, context, R.color.colorPrimary);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static float pxFromDP(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The newest last known location of the providers, or null without a location permission
     * or a fix.
     */
    public static Location getMyLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    public static void runOnMainThread(Runnable runnable, Activity activity) {
        activity.runOnUiThread(runnable);
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

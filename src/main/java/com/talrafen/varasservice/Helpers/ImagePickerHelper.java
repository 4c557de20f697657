/*
 * Starts the system content picker through BaseActivity.startForResult. When the picker returns a
 * URI, its content is streamed into a fixed cache file, and the listener gets that file and a
 * bitmap decoded from it. If the copy fails, unknown_error is shown and the listener is not
 * called.
 */
package com.talrafen.varasservice.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image with the system picker. The picked image is copied into the cache
 * directory and handed over as that file and its bitmap.
 */
public class ImagePickerHelper {
    private final BaseActivity activity;

    public interface imageListener {
        void onImageReady(File file, Bitmap bitmap);
    }

    public ImagePickerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener hears nothing when the user cancels.
     */
    public void getImage(final imageListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startForResult(intent, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled pick, or a result that carries no URI, ends here without notice.
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
                    return;
                // Each pick overwrites the previous copy.
                File file = new File(activity.getCacheDir(), "picked_image");
                try {
                    // openInputStream can also throw, for example FileNotFoundException, which is
                    // an IOException and so lands in the same catch.
                    copy(activity.getContentResolver().openInputStream(data.getData()), file);
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.showMessage(R.string.unknown_error);
                    return;
                }
                // BitmapFactory.decodeFile returns null when the file cannot be decoded as an
                // image, so the listener may get a null bitmap.
                listener.onImageReady(file, BitmapFactory.decodeFile(file.getPath()));
            }
        });
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, and only the bytes read this time are
            // written, because the last chunk may fill only part of the buffer.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            // Both streams are closed whether the copy finishes or throws.
            in.close();
            out.close();
        }
    }
}

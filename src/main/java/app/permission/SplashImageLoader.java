/*
 * Downloads one image in the background, decodes it into a Bitmap, then on the main thread writes
 * it into the app's files directory and records its path, plus the current
 * AppConfig.loadingImageVersion, in SharedPrefs. doInBackground opens the first URL given to
 * execute; onPostExecute stores the result through saveBitmap, or shows an "Error" toast when the
 * connection or decoding failed. The context must come from the one-argument constructor, because
 * onPostExecute and saveBitmap use it.
 */
package app.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velravo.ourhomemall.AppConfig;

import util.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SplashImageLoader extends AsyncTask<URL, Void, Bitmap> {

    private final static String TAG = SplashImageLoader.class.getSimpleName();

    private Context context;

    public SplashImageLoader() {

    }

    public SplashImageLoader(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Bitmap doInBackground(URL... params) {
        // Only the first URL passed to execute is used.
        URL imageUrl = params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // A stream that cannot be decoded yields null, which onPostExecute treats the same as
            // a connection failure.
            return BitmapFactory.decodeStream(bufferedInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after decoding has finished, so the stream is fully read before the connection
            // closes.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Log.d(TAG, "onPostExecute()");
        if (result != null) {
            Uri uri = saveBitmap(result);
            Log.d(TAG, "uri.getPath() : " + uri.getPath());
            String imageVersion = AppConfig.loadingImageVersion;
            // The version is stored only once an image has been written, and only when it is
            // non-null and non-empty.
            if (imageVersion != null && !imageVersion.equals("")) {
                SharedPrefs.setString(context, "loadingImageVersion", imageVersion);
            }
        } else {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    protected Uri saveBitmap(Bitmap bitmap) {
        File imageFile = null;

        File imageFileFolder = new File(context.getFilesDir() + "/" + "splashImage");
        if (!imageFileFolder.exists()) {
            // Creates only the single splashImage folder under the files directory.
            imageFileFolder.mkdir();
        }

        try {
            imageFile = new File(context.getFilesDir() + "/" + "splashImage" + "/" + "loading_image" + ".png");
            // An existing file is kept, and FileOutputStream then truncates it, so each download
            // replaces the previous image at the same path.
            imageFile.createNewFile();

            try (OutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPrefs.setString(context, "loadingImagePath", imageFile.getAbsolutePath());
        return Uri.parse(imageFile.getAbsolutePath());
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
    }
}

/*
 * Both public methods go through fetch, which runs download on a shared pool of three threads and
 * posts the result back through the application's main handler. loadInto tags the target view with
 * its address first and checks that tag when the picture arrives, so a view reused for another
 * address is not overwritten. load makes no such check and always applies the result. Nothing is
 * cached, so every call downloads again.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import util.ErrorLogger;
import util.ViewUtils;

/**
 * Downloads pictures on background threads and shows them on the main thread. An empty address
 * or a failed download shows the default picture.
 */
public class ImageLoadHelper {

    private static final ImageLoadHelper instance = new ImageLoadHelper();

    /**
     * Shared by all loads for the life of the process, so at most three downloads run at once and
     * later ones wait in line.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private ImageLoadHelper() {
    }

    public static ImageLoadHelper getInstance() {
        return instance;
    }

    public void loadInto(Context context, String url, final ImageView imageView) {
        // Tagged before anything else so that a result for an older address can be recognised and
        // dropped.
        imageView.setTag(R.id.tag_image_url, url);
        // The default picture shows at once, covering the old picture of a recycled view while the
        // new one loads.
        imageView.setImageResource(R.drawable.default_img);
        if (ViewUtils.isEmpty(url))
            return;
        fetch(url, bitmap -> {
            // A recycled view may have been given another address meanwhile.
            if (!url.equals(imageView.getTag(R.id.tag_image_url)))
                return;
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.default_img);
        });
    }

    /** Shows the spinner of the view until the picture is in. */
    public void load(Context context, String url, final ImageLoader imageLoader) {
        if (ViewUtils.isEmpty(url)) {
            imageLoader.setImageResource(R.drawable.default_img);
            return;
        }
        imageLoader.showLoading();
        fetch(url, bitmap -> {
            if (bitmap != null)
                imageLoader.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            else
                imageLoader.setImageResource(R.drawable.default_img);
        });
    }

    /** Downloads on a background thread; show gets the picture, or null, on the main thread. */
    private void fetch(String url, Consumer<Bitmap> show) {
        executor.execute(() -> {
            final Bitmap bitmap = download(url);
            // Views may only be touched on the main thread, so the result is posted there.
            ApplicationLoader.getMainHandler().post(() -> show.accept(bitmap));
        });
    }

    /** The decoded picture, or null when it cannot be had. */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            // Trimmed so stray spaces around the stored address do not break the URL.
            connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setInstanceFollowRedirects(true);
            // Any status other than 200 after redirects are followed gives null, and so the
            // default picture.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode as a picture.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError(e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}

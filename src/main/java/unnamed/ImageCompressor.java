/*
 * Each call to with gives a fresh instance; load replaces its path list, and get does all the work
 * on the calling thread. One unreadable file aborts the whole batch with an IOException, and files
 * already written stay in the cache directory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures before upload: with(ctx).load(paths).get() decodes each file at a sample size
 * that brings its longer side to at most MAX_SIDE pixels and saves it as a JPEG of QUALITY into
 * the cache dir, returning the new files in the order of the paths.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    /**
     * Starts empty, so get without load returns an empty list.
     */
    private List<String> paths = new ArrayList<String>();

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(List<String> paths) {
        this.paths = paths;
        return this;
    }

    public List<File> get() throws IOException {
        List<File> result = new ArrayList<File>();
        File dir = new File(context.getCacheDir(), "image_compress");
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String path : paths) {
            result.add(compress(path, dir));
        }
        return result;
    }

    private File compress(String path, File dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled in.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        // Powers of two only: a 4000x3000 photo tries 4000, then 2000, then 1000, so sample ends
        // at 4 and the decoded long side is about 1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        File out = new File(dir, System.nanoTime() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            // The stream is closed and the bitmap recycled even when compress throws, so memory is
            // freed before the error goes up.
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}

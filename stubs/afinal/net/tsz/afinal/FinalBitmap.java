// Stand-in for afinal (net.tsz.afinal): FinalBitmap loads pictures from URLs or files off the main
// thread into image views, keeping recent bitmaps in memory and downloaded files in a disk cache folder.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

    private static final int MAX_SIDE = 1024;

    private final Context context;
    private int threadSize = 3;
    private String diskCachePath;
    private long diskCacheSize = 20 * 1024 * 1024;
    private ExecutorService executor;
    private final LruCache<String, Bitmap> memory;
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    private FinalBitmap(Context context) {
        this.context = context;
        int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024);
        memory = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public FinalBitmap configBitmapLoadThreadSize(int size) {
        if (size > 0) {
            threadSize = size;
        }
        return this;
    }

    public FinalBitmap configDiskCachePath(String path) {
        diskCachePath = path;
        return this;
    }

    public FinalBitmap configDiskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public void display(ImageView imageView, String uri) {
        display(imageView, uri, null, null);
    }

    public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap, final Bitmap loadfailBitmap) {
        if (imageView == null) {
            return;
        }
        if (uri == null || uri.length() == 0) {
            synchronized (pending) {
                pending.remove(imageView);
            }
            if (loadfailBitmap != null) {
                imageView.setImageBitmap(loadfailBitmap);
            }
            return;
        }
        Bitmap cached = memory.get(uri);
        synchronized (pending) {
            pending.put(imageView, uri);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingBitmap != null) {
            imageView.setImageBitmap(loadingBitmap);
        }
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    memory.put(uri, bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!uri.equals(pending.get(imageView))) {
                                return; // the view has been given another picture meanwhile
                            }
                            pending.remove(imageView);
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (loadfailBitmap != null) {
                            imageView.setImageBitmap(loadfailBitmap);
                        }
                    }
                });
            }
        });
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "FinalBitmap");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    private Bitmap load(String uri) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                File file = cacheFile(uri);
                if (!file.exists()) {
                    download(uri, file);
                }
                Bitmap bitmap = decode(file);
                if (bitmap == null) {
                    file.delete();
                }
                return bitmap;
            }
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            return decode(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    private File cacheDir() {
        File dir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "afinalCache");
        dir.mkdirs();
        return dir;
    }

    private File cacheFile(String uri) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder name = new StringBuilder();
        for (byte b : md5.digest(uri.getBytes("UTF-8"))) {
            name.append(String.format("%02x", b));
        }
        return new File(cacheDir(), name.toString());
    }

    private void download(String uri, File file) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        try {
            if (c.getResponseCode() >= 400) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            temp.renameTo(file);
            trimDiskCache(file.getParentFile());
        } finally {
            c.disconnect();
        }
    }

    /** Drops the oldest cached files while the folder holds more than the configured size. */
    private void trimDiskCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private static Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}

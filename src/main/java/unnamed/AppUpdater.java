/*
 * Runs the in-app update flow. A version check result arrives as MSG_VERSION_FOUND; its download
 * URL is kept and an update dialog is shown. Confirming starts a DownloadThread, which streams the
 * APK to external storage, drives a progress notification and posts completion or failure back to
 * this handler. On completion the file goes to the installer only if its package name and signing
 * certificates match the running app; otherwise, or on failure, a short toast is shown. The
 * downloadUrl field is the state shared between the dialog and the download start.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.dalritro.ierp.bean.version.NetNewVerInfo;
import com.dalritro.ierp.bean.version.NewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import com.dalritro.ierp.R;

/**
 * Created without a Looper argument, so it handles messages on the looper of the thread that
 * constructs it. That needs to be the main thread, because handleMessage shows dialogs and toasts
 * and starts activities for messages the worker thread sends.
 */
public class AppUpdater extends Handler {
    private static final String TAG = "sl";
    private Activity activity;
    private String appName;
    /**
     * Set from the version message and read later when a confirm listener starts the download; it
     * stays null until a MSG_VERSION_FOUND carrying a URL has been handled.
     */
    private String downloadUrl;
    /**
     * MSG_VERSION_FOUND and MSG_ERROR_TOAST are public so outside code can post them; the private
     * codes are sent only from within this class.
     */
    public static final int MSG_VERSION_FOUND = 0;//检测到版本升级
    private static final int MSG_DOWNLOAD_FAILED = 1;//apk下载失败
    private static final int MSG_DOWNLOAD_COMPLETE = 2;//apk下载完成
    public static final int MSG_ERROR_TOAST = 3;//错误提示
    /**
     * Sent to the NotifyHandler, not to this handler, with the percentage boxed as an Integer in
     * obj; handleMessage here has no case for it.
     */
    private static final int MSG_PROGRESS = 4;//进度更新
    private static final String APK_NAME = "new.apk";
    /**
     * A fixed directory under the external storage root, built once at class load; every download
     * writes to the same APK_PATH.
     */
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/ierp_net/";
    private static final String APK_PATH = DOWNLOAD_DIR + APK_NAME;


    public AppUpdater(Activity activity) {
        this.activity = activity;
        // The app name is reused in the notification ticker texts.
        appName = activity.getResources().getString(R.string.app_name);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_VERSION_FOUND:
                // msg.obj must be a NetNewVerInfo or the cast throws; a message without data or
                // without a download URL is dropped without a dialog.
                NetNewVerInfo netVer = (NetNewVerInfo) msg.obj;
                NewVerInfo newVerInfo = netVer.getData();
                if (newVerInfo != null && newVerInfo.getDownloadUrl() != null) {
                    // Stored before the dialog opens because the confirm listener later reads this
                    // field, not a local value.
                    downloadUrl = newVerInfo.getDownloadUrl();
                    showUpdateDialog("", newVerInfo);
                }
                break;
            case MSG_DOWNLOAD_COMPLETE:
                // The completion message carries no data, so the file is looked up again at the
                // fixed path.
                File file = new File(APK_PATH);
                if (isApkValid(file)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri fileUri = FileProvider.getUriForFile(activity, "com.dalritro.ierp.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "应用下载不完整，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case MSG_DOWNLOAD_FAILED:
            case MSG_ERROR_TOAST:
                Toast.makeText(activity, "应用下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and carries the
     * same set of signing certificates as the installed app. Any exception during parsing or
     * lookup is logged and yields false, so a partial or foreign file is not passed to the
     * installer.
     */
    private boolean isApkValid(File apkFile) {
        boolean result = false;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (pInfo != null && activity.getPackageName().equals(pInfo.packageName)) {
                PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                result = hasSameSignatures(installed.signatures, pInfo.signatures);
            }
        } catch (Exception e) {
            Log.e(TAG, "*****  解析未安装的 apk 出现异常 *****" + e.getMessage());
        }
        return result;
    }

    /**
     * Compares as sets, so order and repeated entries don't matter: [A, B] matches [B, A], but [A]
     * does not match [A, B]. A null or empty array on either side gives false, so an archive
     * without signatures never matches.
     */
    private boolean hasSameSignatures(Signature[] expected, Signature[] actual) {
        if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(expected))
                .equals(new HashSet<Signature>(Arrays.asList(actual)));
    }

    /**
     * Runs on the worker thread. It streams the HTTP body to targetPath in 2 KB chunks and sends
     * each change in the whole-number percentage to callback as MSG_PROGRESS. It returns true only
     * if the byte count matches the announced length, or if at least one byte arrived when no
     * length was announced. A non-200 status, a malformed URL or any IOException returns false.
     */
    private boolean downloadApk(String apkUrl, final String targetPath, final Handler callback) {
        boolean done = false;
        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getContentLength is -1 when the server sends no length. Then no progress is sent and
            // any non-empty body counts as complete.
            final long totalLen = conn.getContentLength();
            conn.setConnectTimeout(10000);
            // A body read that stalls for 10 seconds ends in SocketTimeoutException, which is
            // caught below and turned into a false result.
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                File targetFile = new File(targetPath);
                // An existing file is deleted; otherwise missing parent directories are created.
                // FileOutputStream then creates the file again, so no bytes from an earlier
                // download remain.
                if (targetFile.exists()) {
                    targetFile.delete();
                } else {
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(targetPath);
                byte[] buf = new byte[2048];//2K
                long finishLen = 0;
                long time = 0;
                int p = 0, np = 0;
                // read returns how many bytes it placed in buf, which may be fewer than 2048, and
                // only that many are written.
                for (; (time = is.read(buf)) != -1; ) {
                    fos.write(buf, 0, (int) time);
                    finishLen += time;
                    // Example: totalLen 50000, after five 2048-byte reads finishLen is 10240,
                    // giving 20. Without a positive length the percentage stays unchanged.
                    np = totalLen > 0 ? (int) ((finishLen * 100) / totalLen) : p;
                    // Only a changed percentage is posted, so there are at most 100 messages and
                    // never one for 0, since p starts at 0.
                    if (np != p) {
                        callback.obtainMessage(MSG_PROGRESS, np).sendToTarget();
                        p = np;
                    }
                }
                fos.flush();
                fos.close();
                is.close();
                // Example: with totalLen 50000, a stream that ends at 49000 bytes gives false and
                // is reported as a failure; 50000 bytes gives true.
                if (finishLen == totalLen || (totalLen < 0 && finishLen > 0)) {
                    done = true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return done;
    }

    /**
     * Worker thread that owns one notification. It is constructed inside dialog click listeners,
     * so its NotifyHandler binds to the main looper: progress updates run there while run()
     * downloads on this thread.
     */
    class DownloadThread extends Thread {
        /**
         * Every notify call uses the same id, so each update replaces the single download
         * notification, and cancel removes it.
         */
        private final int NOTIFY_ID = 1001;
        private NotificationManager notificationManager;
        private NotificationCompat.Builder notificationBuilder;
        private String url;
        private Handler callback;
        private PendingIntent pendingIntent;
        private NotifyHandler handler;

        private DownloadThread(String url, Handler callback) {
            this.url = url;
            this.callback = callback;
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            handler = new NotifyHandler();
        }

        @Override
        public void run() {
            try {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);//表明一个 Activity 应该出现在应用初始界面的启动列表中。
                // The same PendingIntent is reattached on every update, so tapping the
                // notification always fires this launcher-category intent.
                pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                notificationBuilder = new NotificationCompat.Builder(activity);
                notificationBuilder.setSmallIcon(com.dalritro.ierp.R.drawable.logo);
                notificationBuilder.setTicker("正在下载" + appName + "升级文件");
                notificationBuilder.setAutoCancel(true);
                // Ongoing keeps the notification from being swiped away while the download runs.
                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentText("0%");
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(NOTIFY_ID, notificationBuilder.build());


                // Progress goes to the NotifyHandler; completion and failure go to callback, which
                // is the AppUpdater.
                if (downloadApk(url, APK_PATH, handler)) {
                    callback.obtainMessage(MSG_DOWNLOAD_COMPLETE).sendToTarget();
                } else {
                    // -1 selects the failure text in updateProgress. This call runs directly on
                    // the worker thread, unlike progress updates, which pass through the handler.
                    updateProgress(-1, "文件创建失败,建议检查网络和SD卡后重试.");
                    callback.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
                }
            } catch (Exception e) {
                Log.e(TAG, "APK下载失败" + e.getMessage());
                updateProgress(-1, "APK下载失败");
                callback.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        }

        /**
         * @param progress 进度
         * @param info 失败时显示的文字
         */
        public void updateProgress(int progress, String info) {
            // Values 1 to 99 show the percentage. Every other value takes the final branch with
            // sound and a ticker, and only -1 counts as failure. Example: 42 shows the
            // downloaded-42% text, 100 shows the installing text, -1 shows info, and 0 would show
            // the success text.
            if (progress < 100 && progress > 0) {
                notificationBuilder.setContentText("已下载" + progress + "%");
                notificationBuilder.setContentIntent(pendingIntent);
            } else {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);//设置默认声音
                boolean fail = progress == -1;
                notificationBuilder.setTicker(fail ? (appName + "下载失败") : (appName + "下载成功"));
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setContentText(!fail ? "正在安装.." : info);
            }
            notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
            // The finished notification stays for 5 seconds and is then removed, without blocking
            // the thread that handles progress.
            if (progress == 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                }, 5000);
            }
        }

        class NotifyHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                // obj is the boxed percentage posted by downloadApk; the message's what code is
                // not checked.
                int progress = (int) msg.obj;
                updateProgress(progress, null);
            }
        }
    }


    /**
     * 显示升级对话框
     */
    private void showUpdateDialog(String info, NewVerInfo newVerInfo) {
        // Any exception while building or showing the dialog is swallowed, leaving no dialog and
        // no download.
        try {
            VersionAlertDialog dialog = new VersionAlertDialog(activity, newVerInfo);
            dialog.setOnConfirmListener(new VersionAlertDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Uses the downloadUrl field as it stands when the user confirms.
                    new DownloadThread(downloadUrl, AppUpdater.this).start();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    private void showDownloadConfirm(String info) {
        // Starts the same download as the version dialog, through a plain confirm dialog titled
        // with the warm-tip string.
        ConfirmDialog d = ConfirmDialog.createDialog(activity, activity.getString(com.dalritro.ierp.R.string.warm_tip_text), "发现新版本，是否下载？");
        d.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                new DownloadThread(downloadUrl, AppUpdater.this).start();
            }
        });
        d.show();
    }


}

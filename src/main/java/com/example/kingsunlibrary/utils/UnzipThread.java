/*
 * Checks, unpacks and removes one downloaded course zip on a background thread, reporting to a
 * Handler. The zip's digest must match the catalogue's source MD5 and free space must exceed three
 * times the zip size; extraction then goes to resDir/courseId/. Code 1048633 means too little
 * space and keeps the zip; 1048631 with arg1 1 follows extraction and with arg1 -1 any error, both
 * deleting the zip. Every message carries the catalogue.
 */
package com.example.kingsunlibrary.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.example.kingsunlibrary.dao.Catalogue;

import java.io.File;

public class UnzipThread extends Thread {

    private Catalogue catalogue;
    private Handler handler;
    private String label;


    // 构造函数
    public UnzipThread(Catalogue catalogue, Handler handler, String label) {
        this.catalogue = catalogue;
        this.handler = handler;
        this.label = label;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        final Message message = new Message();
        final File zipFile = new File(catalogue.getZipPath());
        try {
            // A null source MD5 counts as a mismatch, because isSameIgnoreCase returns false for a
            // null first argument.
            if (!FileUtils.isSameIgnoreCase(catalogue.getSourceMD5(), FileUtils.computeFileMd5(zipFile))) {
                throw new IllegalStateException("MD5 mismatch: " + zipFile.getName());
            }
            // E.g. a 100 MB zip needs more than 300 MB free on external storage.
            if (zipFile.length() * 3  > getAvailableStorageBytes()){
                // 存储空间不足
                message.what = 1048633;
                message.obj = catalogue;
                handler.sendMessage(message);
            }else{
                String unziPath = ServerConfig.resDir + catalogue.getCourseId() + File.separator;
                new ZipExtractor().extract(catalogue.getZipPath(), unziPath, null, "UTF-8", new TaggedBase.UnzipListener() {
                    @Override
                    public void onComplete(String dstPath) {
                        catalogue.setUnZipName(dstPath);
                        message.what = 1048631;
                        message.arg1 = 1;
                        message.obj = catalogue;
                        handler.sendMessage(message);
                        deleteFile(zipFile);
                    }
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onProgress(int progress, int max) {

                    }
                });
            }
        } catch(Exception e){
            e.printStackTrace();
            message.what = 1048631;
            message.arg1 = -1;
            message.obj = catalogue;
            this.handler.sendMessage(message);
           deleteFile(zipFile);
        }
    }


    //解压完成后，删除该文件
    private boolean deleteFile(File file) {
        // Renames the file to its path plus the current millis and deletes the renamed file; if
        // the rename fails, the original is deleted directly.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (!file.renameTo(to)) {
            return file.delete();
        }
        while (!to.delete()) {
            to.delete();
        }
        return true;
    }


    @SuppressLint("NewApi")
    private long getAvailableStorageBytes() {
        final StatFs stat = new StatFs(ServerConfig.storageRoot);
        long bytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            // Older APIs return ints, so one factor is widened before multiplying: 2,000,000
            // blocks of 4096 bytes is 8,192,000,000, beyond the int range.
            bytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        return bytes;
    }

}

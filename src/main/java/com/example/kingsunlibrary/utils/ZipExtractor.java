/*
 * Walks every entry of a zip file and writes the ones under prefix into dstPath. It calls onStart
 * first, onProgress after each written entry and onComplete at the end. Any IOException ends the
 * walk and reaches the caller without onComplete.
 */
package com.example.kingsunlibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压课程zip包到目标目录，按listener报告开始、进度和完成
 */
public class ZipExtractor {

    /**
     * @param zipPath  zip文件
     * @param dstPath  解压目录
     * @param prefix   只解压以此开头的条目，null为全部
     * @param charset  条目名的编码
     * @param listener 回调，完成时传回解压目录
     */
    public void extract(String zipPath, String dstPath, String prefix, String charset, TaggedBase.UnzipListener listener) throws IOException {
        ZipFile zipFile = new ZipFile(new File(zipPath), Charset.forName(charset));
        try {
            listener.onStart();
            int total = zipFile.size();
            int count = 0;
            File dstDir = new File(dstPath);
            // The trailing separator stops a sibling such as /data/course2 from passing a check
            // against /data/course.
            String dstCanonical = dstDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // count also includes skipped entries, so with a prefix the reported progress
                // jumps, and it reaches total only if the last entry matches.
                count++;
                if (prefix != null && !entry.getName().startsWith(prefix)) {
                    continue;
                }
                File target = new File(dstDir, entry.getName());
                // An entry name such as ../x resolves outside the target folder and stops the
                // extraction with an IOException.
                if (!target.getCanonicalPath().startsWith(dstCanonical)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here because an archive need not list a folder
                    // entry before the files inside it.
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                listener.onProgress(count, total);
            }
        } finally {
            zipFile.close();
        }
        // onComplete runs only after the zip file is closed, and it receives dstPath exactly as
        // given.
        listener.onComplete(dstPath);
    }
}

/*
 * Maps an encrypted file to a decrypted copy in the app's external downloads directory and
 * remembers those copies per group key. decryptToCache resolves the source name and finds or
 * creates a UUID-named cache file, recorded in the encry preferences under key-path. It then
 * checks for a companion file named by hashing the source name, has DesFileDecryptor fill the
 * cache file, and records the pair in the static cacheMap. clearEntries deletes one group's cached
 * files and empties its map. Both methods lock on the class, so calls serialize across all
 * instances.
 */
package com.peldevia.paypkg.cipher;

import android.content.Context;
import android.os.Environment;

import com.peldevia.paypkg.CryptoHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DecryptCache {
    Context appContext;
    File cacheDir;

    //按缓存分组保存，每组中key为加密文件路径，value为解密后的缓存文件路径
    static HashMap<String, ConcurrentHashMap<String, String>> cacheMap = new HashMap<>();

    public DecryptCache(Context context) {
        appContext = context.getApplicationContext();
        // All cache files are written into this directory, fixed when the cache is constructed.
        cacheDir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Deletes only regular files that still exist. The preference records written by
     * decryptToCache stay in place, so a later call finds the recorded file missing and copies a
     * fresh one.
     */
    public void clearEntries(String cacheKey) {
        synchronized (DecryptCache.class) {
            ConcurrentHashMap<String, String> setMap = cacheMap.get(cacheKey);
            if(setMap == null) {
                return;
            }
            // A ConcurrentHashMap key set can be iterated while values are read without a
            // ConcurrentModificationException.
            Set<String> paths = setMap.keySet();
            for (String path : paths) {
                String decodePath = setMap.get(path);
                //删除之前缓存的解密文件
                File decryptFile = new File(decodePath);
                if (decryptFile.exists() && decryptFile.isFile()) {
                    try {
                        decryptFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                setMap.clear();
            } catch (Exception e) {}
        }
    }

    /**
     * Returns the source path unchanged when it names an existing directory; otherwise it returns
     * the absolute path of the cache copy. A missing source file or companion file throws
     * IllegalArgumentException, which CipherManager turns into the fallback path.
     */
    public String decryptToCache(String cacheKey, String srcPath, String keyMaterial) throws Exception {
        synchronized (DecryptCache.class) {
            DesFileDecryptor desFileDecryptor = new DesFileDecryptor(keyMaterial);
            // A group map is registered on first use of a cacheKey, before any checks, so a failed
            // call still leaves an empty group behind.
            ConcurrentHashMap<String, String> setMap = new ConcurrentHashMap<>();
            if (cacheMap.get(cacheKey) == null) {
                cacheMap.put(cacheKey, setMap);
            } else {
                setMap = cacheMap.get(cacheKey);
            }

            File srcFile = new File(srcPath);
            if (srcFile.exists() && srcFile.isDirectory()) {
                return srcPath;
            }
            // srcPath is replaced by the resolved path, so cacheMap keys and error messages use
            // that name.
            File encryFile = new File(srcFile.getParentFile(), desFileDecryptor.encodeFileName(srcFile.getName(), ""));
            srcPath = encryFile.getAbsolutePath();
            if (!encryFile.exists() || !encryFile.isFile()) {
                throw new IllegalArgumentException("非法文件路径，请保证路径为正确的加密文件路径");
            }

            //读取偏好设置中已记录的缓存文件路径
            String cacheFilePath = CryptoHelper.getPreference("encry", appContext, cacheKey + "-" + encryFile.getAbsolutePath());
            //没有记录或缓存文件已不存在时，重新拷贝一份缓存文件
            if (cacheFilePath == null ||
                    !new File(cacheFilePath).exists() ||
                    !new File(cacheFilePath).isFile()) {
                // A fresh UUID name means a deleted cache file is never reused; the new path
                // overwrites the old record.
                cacheFilePath = copyToCacheFile(encryFile);
                CryptoHelper.savePreference("encry", appContext, cacheKey + "-" + encryFile.getAbsolutePath(), cacheFilePath);
            }

            File cacheOldFile = new File(cacheFilePath);

            // 得到对应的解密文件
            String fullFileName = encryFile.getName();
            // The companion sits in the same directory and is named by hashing the lower-cased
            // source name; DesFileDecryptor reads its ciphertext from this file, not from
            // encryFile.
            File decryptFile = new File(encryFile.getParentFile(), hashName(fullFileName));
            if (!decryptFile.exists() || !decryptFile.isFile()) {
                throw new IllegalArgumentException(srcPath + "的解密文件不存在;");
            }

            // decryptFile recomputes the companion name from the path it is given, so passing
            // encryFile's path makes both lookups point at one file.
            desFileDecryptor.decryptFile(cacheOldFile, encryFile.getAbsolutePath());
            // Recording the pair lets clearEntries find and delete this cache file later.
            setMap.put(srcPath, cacheOldFile.getAbsolutePath());
            return cacheOldFile.getAbsolutePath();
        }
    }


    private String copyToCacheFile(File file) throws Exception {
        // A random UUID keeps cache names unrelated to source names and avoids collisions between
        // copies.
        File cacheFile = new File(cacheDir, UUID.randomUUID().toString()); //缓存文件
        if (!CryptoHelper.copyFile(file, cacheFile)) {
            throw new Exception("文件拷贝异常！");
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * If hashing throws, the unhashed name is used instead.
     */
    protected String hashName(String srcFileName) {
        try {
            return asString(CryptoHelper.hashString(srcFileName.toLowerCase() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asString(srcFileName);
    }

    protected String asString(String name) {
        return name + "";
    }
}

/*
 * Turns a companion ciphertext file into plaintext inside a given cache file, using DES/CBC with
 * the key, IV and transformation from DESEncry. decryptFile first derives the companion's name by
 * hashing the source file's name and returns early when either guard at its start matches. Past
 * those guards it reads the whole companion file into memory, decrypts it in one doFinal call and
 * writes the result into the cache file.
 */
package com.peldevia.paypkg.cipher;

import java.io.File;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class DesFileDecryptor extends FileNameCodec {
    final DESEncry desEncry;
    public DesFileDecryptor(String keyMaterial) {
        desEncry = new DESEncry(keyMaterial);
    }


    /**
     * 解密文件流
     * @param decodeFile 缓存流文件
     * @param srcPath 文件流路径
     */
    public void decryptFile(File decodeFile, String srcPath) throws Exception {
        // 得到对应的解密文件
        File encryFile = new File(srcPath);
        String fullName = encryFile.getName();
        // Same hash-based name that DecryptCache checks, so both refer to one file.
        File decryptFile = new File(encryFile.getParentFile(), hashName(fullName));
        if (decodeFile.getName().endsWith("")) {
            return;
        }
        // A missing companion is a silent no-op here, whereas DecryptCache throws for the same
        // case.
        if (!decryptFile.exists() || !decryptFile.isFile()) {
            // 不存在对应的解密文件;
            return;
        }
        Cipher cipher = Cipher.getInstance(desEncry.getTransformation());
        IvParameterSpec ivSpec = new IvParameterSpec(desEncry.getIv().getBytes());
        cipher.init(Cipher.DECRYPT_MODE, desEncry.getKey(), ivSpec);
        // 读取加密文件
        RandomAccessFile raf = new RandomAccessFile(decryptFile, "");
        // The whole file is cast to an int length and held in one array, because doFinal needs all
        // the ciphertext at once to strip the padding at the end.
        int decodeLen = (int) (decryptFile.length());
        byte[] decodeBytes = new byte[decodeLen];
        raf.read(decodeBytes);
        // 解密
        byte[] srcBytes = cipher.doFinal(decodeBytes);
        raf.close();
        //缓存已解密文件
        RandomAccessFile rw = new RandomAccessFile(decodeFile, "");
        rw.write(srcBytes, 0, srcBytes.length);
        rw.close();
    }
}

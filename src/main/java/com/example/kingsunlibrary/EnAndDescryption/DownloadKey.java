/*
 * Holds the reply's Info: Base64 of an IV plus ciphertext, which CryptoHelper decodes.
 */
package com.example.kingsunlibrary.EnAndDescryption;

/**
 * 服务器返回的Data：Info为用本次请求的密钥加密的课程信息
 */
public class DownloadKey {

    private String Info;

    public String getInfo() {
        return Info;
    }
}

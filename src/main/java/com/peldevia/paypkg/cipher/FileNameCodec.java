/*
 * Base class for mapping plain file names to stored names by hashing the lower-cased name with
 * CryptoHelper.hashString; subclasses inherit both encoders.
 */
package com.peldevia.paypkg.cipher;

import com.peldevia.paypkg.CryptoHelper;

public abstract class FileNameCodec {


    /**
     * 基于文件名的哈希对文件名进行编码
     *
     * @param file 文件名
     * @return 编码后的文件名
     */
    public String encodeFileName(String file, String oldPath) {
        // An empty oldPath skips encoding and returns the name as given.
        if("".equals(oldPath)){ return asString(file);}
        int i = file.lastIndexOf(".");
        // Names with no dot, or starting with one, such as README or .nomedia, stay unhashed;
        // report.PDF is hashed as report.pdf.
        if (i <= 0) { // no hash for files starting with '.'!
            return asString(file);// 不编码
        }
        return asString(CryptoHelper.hashString(file.toLowerCase()));
    }

    /**
    * 文件名加密
    */
    protected String hashName(String srcFileName) {
        // Unlike encodeFileName, this hashes every name, with or without an extension, and falls
        // back to the original name if hashing throws.
        try {
            return asString(CryptoHelper.hashString(srcFileName.toLowerCase() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asString(srcFileName);
    }

    /**
    * 编码文件名
    **/
    protected String asString(String name) {
        return name + "";
    }
}

/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS5 padding, using a key string fitted to
 * exactly 32 characters, and converts ciphertext to and from uppercase hex. encryptToHex encodes
 * the text as UTF-8, encrypts it, then hex-encodes the result; decryptFromHex reverses each step.
 * Failures are caught and printed, so callers get null instead of an exception.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * Short keys are right-padded with '0' and long ones cut to 32 characters. For example, "abc"
     * becomes "abc" plus 29 zeros, giving 32 ASCII bytes and so a 256-bit key. Non-ASCII
     * characters encode to several UTF-8 bytes, so the key then exceeds 32 bytes, cipher init
     * throws, and encrypt or decrypt returns null.
     */
    private static SecretKeySpec toKey(String key) {
        if (key == null) {
            key = "";
        }

        StringBuffer sb = new StringBuffer(32);
        sb.append(key);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        byte[] datas = null;
        try {
            datas = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(datas, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) {
        byte[] encryptedBytes = null;
        try {
            SecretKeySpec secretKey = toKey(key);
            System.out.println(secretKey);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Any exception leaves encryptedBytes null, and that null is what the method returns.
            encryptedBytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedBytes;
    }

    public static String encryptToHex(String cleartext, String key) {
        byte[] data = null;
        try {
            data = cleartext.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // encrypt can return null, which bytesToHex reads without a null check.
        return bytesToHex(encrypt(data, key));
    }

    public static byte[] decrypt(byte[] encrypted, String key) {
        byte[] decryptedBytes = null;
        try {
            SecretKeySpec secretKey = toKey(key);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
            decryptedBytes = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedBytes;
    }

    public static String decryptFromHex(String encrypted, String key) {
        byte[] data = null;
        try {
            data = hexToBytes(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If hex parsing threw, data is still null here, and decrypt's catch then yields null.
        data = decrypt(data, key);
        if (data == null) {
            return null;
        }

        String s = null;
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Each byte is masked to the range 0–255 and zero-padded to two digits. For example, byte -1
     * becomes 255, then "ff"; byte 10 becomes "a", then "0a". The whole string is uppercased at
     * the end, so these give "FF" and "0A".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                md5str.append("0");
            }
            md5str.append(hv);
        }
        return md5str.toString().toUpperCase();
    }

    private static byte[] hexToBytes(String hex) {
        // A null input or one under two characters gives an empty array, not an exception.
        if ((hex == null) || (hex.length() < 2)) {
            return new byte[0];
        }

        hex = hex.toLowerCase();
        // With an odd length the last character is dropped: "0A1" gives one byte, 0x0A. A non-hex
        // pair makes parseInt throw.
        int l = hex.length() / 2;
        byte[] result = new byte[l];
        for (int i = 0; i < l; i++) {
            String tmp = hex.substring(2 * i, 2 * i + 2);
            result[i] = ((byte) (Integer.parseInt(tmp, 16) & 0xFF));
        }
        return result;
    }
}

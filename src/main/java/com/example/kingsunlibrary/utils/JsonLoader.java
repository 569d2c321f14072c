/*
 * Reads a file fully into a string and hands it to JSONTokener; TranslateLoader also uses readText
 * on its own.
 */
package com.example.kingsunlibrary.utils;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads a JSON file of the unzipped course.
 */
public class JsonLoader {

    /**
     * @return JSONObject or JSONArray of the file, null when the file cannot be read
     */
    public static Object load(String path) throws JSONException {
        String text = readText(path);
        if (text == null) {
            return null;
        }
        // nextValue parses only the first value in the text and throws JSONException on malformed
        // input; a file holding a bare string or number returns that value instead of an object or
        // array.
        return new JSONTokener(text).nextValue();
    }

    static String readText(String path) {
        File file = new File(path);
        // A missing path or a folder gives null rather than an exception.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens only after all the bytes are in memory, so a UTF-8 character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

// Backend stand-in (stubs/server): seed data (stubs/server/data/<area>/*.json), the upload folder
// and the shared Gson.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Data {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Data() {
    }

    /** The seed folder: system property stub.data, default stubs/server/data. */
    public static File dir() {
        return new File(System.getProperty("stub.data", "stubs/server/data"));
    }

    /** A file of the seed folder, e.g. file("course/video/1.mp4"). */
    public static File file(String relative) {
        return new File(dir(), relative);
    }

    /** URL path that serves a seed file, e.g. "/data/course/video/1.mp4" (any host). */
    public static String path(String relative) {
        return "/data/" + relative;
    }

    /** Parses data/<area>/<name>.json afresh (callers may change what they get). */
    public static JsonElement json(String area, String name) {
        File f = new File(new File(dir(), area), name.endsWith(".json") ? name : name + ".json");
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("seed file missing or unreadable: " + f, e);
        }
    }

    /** data/<area>/<name>.json read into the given type (a class or a TypeToken's type). */
    public static <T> T read(String area, String name, Type type) {
        return GSON.fromJson(json(area, name), type);
    }

    /** data/<area>/<name>.json holding an array of objects, as a list the caller may change. */
    public static List<JsonObject> list(String area, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = json(area, name).getAsJsonArray();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Names (without .json) of all seed files of an area, sorted. */
    public static List<String> names(String area) {
        List<String> out = new ArrayList<>();
        String[] files = new File(dir(), area).list();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (String n : files) {
                if (n.endsWith(".json")) {
                    out.add(n.substring(0, n.length() - 5));
                }
            }
        }
        return out;
    }

    /** Folder that keeps uploaded files while the server runs, one per stub.ip. */
    public static File uploadDir() {
        File d = new File(System.getProperty("java.io.tmpdir"),
                "stub-server-uploads-" + System.getProperty("stub.ip", "127.0.0.1"));
        d.mkdirs();
        return d;
    }
}

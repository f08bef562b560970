package lv.inbox.mailapp.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Objects kept as JSON files in the app's cache folder. A cache's files are named by its prefix,
 * its user and the entry's name, so one user's entries never answer for another's.
 */
public class SimpleCache {

    private static final String TAG = SimpleCache.class.getName();
    private static final String FOLDER = "simple_cache";

    private final File folder;
    private final String prefix;
    private final String user;
    private final Gson gson = new Gson();

    /**
     * A null user makes a cache that only clears: clearByPrefix then removes every user's
     * entries of this prefix.
     */
    public SimpleCache(Context context, String prefix, String user) {
        this.folder = new File(context.getCacheDir(), FOLDER);
        this.prefix = prefix;
        this.user = user;
    }

    private String filePrefix() {
        return user == null ? prefix + "." : prefix + "." + user + ".";
    }

    private File file(String name) {
        return new File(folder, filePrefix() + StringUtils.sha1Encode(name));
    }

    public void writeCache(String name, Object data) {
        folder.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(name)), StandardCharsets.UTF_8)) {
            gson.toJson(data, writer);
        } catch (IOException e) {
            Log.e(TAG, "Could not cache " + name, e);
        }
    }

    /**
     * The cached object, or null when nothing is cached under the name.
     */
    public <T> T readCache(String name, Class<T> type) {
        File file = file(name);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "Could not read cached " + name, e);
            return null;
        }
    }

    public void clearByPrefix() {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(filePrefix())) {
                file.delete();
            }
        }
    }

    /**
     * Empties the whole cache, every prefix and user.
     */
    public void clearAll() {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}

/*
 * Wraps MailApiService.message with a per-message file cache. Each request is keyed by a SHA-1 of
 * its arguments; a readable cached file is served as it is, and otherwise the network answer is
 * emitted and written to that file.
 */
package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.util.StringUtils;

import rx.Observable;

/**
 * MailApiService.message with a copy of each fetched message kept as JSON in the cache folder,
 * so opening the same message again needs no request.
 */
public class CachedMessageApiService {
    private final MailApiService service;
    private final File folder;
    private final Gson gson;

    public interface Factory {
        CachedMessageApiService create(Account account);
    }

    public CachedMessageApiService(MailApiService service, Context context, Gson gson) {
        this.service = service;
        this.folder = new File(context.getCacheDir(), "messages");
        this.gson = gson;
    }

    public Observable<Message> message(String userId, String folderName, long msguid, String txttype,
                                       boolean peek, boolean remoteImages, long maxlen) {
        // The key covers user, folder, msguid, text type, remote images and maxlen but not peek,
        // so one file serves requests that differ only in peek.
        File file = new File(folder, StringUtils.sha1Encode(userId + "/" + folderName + "/" + msguid + "/"
                + txttype + "/" + remoteImages + "/" + maxlen) + ".json");
        // defer runs the cache check at each subscription, so a file written after message() was
        // called is still found.
        return Observable.defer(() -> {
            if (file.exists()) {
                try (Reader in = new FileReader(file)) {
                    Message cached = gson.fromJson(in, Message.class);
                    if (cached != null) return Observable.just(cached);
                } catch (Exception ignored) {
                    file.delete();
                }
            }
            return service.message(userId, folderName, msguid, txttype, peek, remoteImages, maxlen)
                    .doOnNext(message -> {
                        // mkdirs creates the messages folder on first write; a failed write
                        // deletes the partial file, but the message is still emitted.
                        folder.mkdirs();
                        try (Writer out = new FileWriter(file)) {
                            gson.toJson(message, out);
                        } catch (Exception e) {
                            file.delete();
                        }
                    });
        });
    }
}

package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;

import java.io.File;

import rx.Observable;

/**
 * Downloads a URL into a file and emits that file.
 */
public interface UriDownloader {

    /**
     * With overwrite false an existing file is emitted as it is, without a request.
     */
    Observable<File> download(String url, File file, boolean overwrite);

    interface Factory {
        UriDownloader create(Account account);
    }
}

package lv.inbox.mailapp.versioncheck;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Whether the mail API still serves this app version (it reads the version from the User-Agent
 * that ServiceBuilder sends).
 */
public interface VersionService {

    @GET("/app/android/version/constraints")
    Observable<Constraints> constraints();

    class Constraints {
        private boolean valid = true;

        public boolean isValid() {
            return valid;
        }
    }
}

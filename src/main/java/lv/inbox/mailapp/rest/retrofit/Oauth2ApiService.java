package lv.inbox.mailapp.rest.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The login service's logout, which revokes the access token sent with the request.
 */
public interface Oauth2ApiService {

    @GET("/api/pub/user/logout")
    Call<ResponseBody> deleteToken();
}

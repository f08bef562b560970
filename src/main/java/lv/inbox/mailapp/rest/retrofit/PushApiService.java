package lv.inbox.mailapp.rest.retrofit;

import lv.inbox.v2.push.GCMRegister;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Push token registration on the mail API (the paths of v2's NotificationService).
 */
public interface PushApiService {

    @POST("/tokens")
    Observable<ResponseBody> register(@Body GCMRegister register);

    @DELETE("/tokens/deviceid/{deviceId}")
    Observable<ResponseBody> unregisterByDeviceId(@Path(value = "deviceId", encoded = true) String deviceId);
}

/*
 * Wraps the GemiusApi call that decodes a TC string. It sends the request asynchronously and
 * reports either the parsed TcfPurposes or an error to a ResultListener.
 */
package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.usertracking.tcf.TcfPurposes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GemiusApiClient {

    private static final String TAG = "GemiusApiClient";

    private final GemiusApi gemiusApi;

    /**
     * Each call reports to exactly one of these methods: onSuccess, or onError.
     */
    public interface ResultListener<T> {

        void onSuccess(@NonNull T result);

        void onError(@NonNull Throwable throwable);
    }

    public GemiusApiClient(GemiusApi gemiusApi) {
        this.gemiusApi = gemiusApi;
    }

    /**
     * Enqueues the request without blocking. The returned Call lets the caller cancel it; the
     * constant 1 is passed to GemiusApi as given.
     */
    public Call<String> decodeTcString(@NonNull String tcString, @NonNull ResultListener<TcfPurposes> resultListener) {
        Call<String> call = gemiusApi.decodeTcString(tcString, 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Retrofit treats only 2xx codes as successful; any other code becomes a
                // RuntimeException carrying the code and message.
                if (response.isSuccessful()) {
                    TcfPurposes allowedPurposes;
                    try {
                        // Parse failures, including a null body, are sent to onError. The return
                        // keeps onSuccess from also running.
                        allowedPurposes = new DecodeTcStringResponseParser().parseResponse(response.body());
                    } catch (Throwable throwable) {
                        SDKLog.e(TAG, "Failed to parse decoded TC String response body", throwable);
                        resultListener.onError(throwable);
                        return;
                    }

                    // Called outside the try, so an exception thrown by the listener is not
                    // reported as a parse failure.
                    resultListener.onSuccess(allowedPurposes);
                } else {
                    resultListener.onError(new RuntimeException("HTTP error, code: " + response.code() + " message: " + response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network and conversion failures from Retrofit are passed straight to onError.
                resultListener.onError(t);
            }
        });

        return call;
    }
}

/*
 * Declares the offer-wall server's endpoints as a Retrofit interface and hands out one shared
 * implementation of it. Every endpoint takes a string map and returns an RxJava Observable of
 * ApiResult, which Gson fills from the JSON answer. getInstance builds the implementation lazily
 * and builds it again whenever getBaseUrl gives a different url from the one the cached instance
 * was made with.
 */
package api;

import java.util.Map;

import io.reactivex.Observable;
import net.youmi.overseas.android.mvp.model.LocalStepEntity;
import net.youmi.overseas.android.mvp.model.SdkRegisterEntity;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.mvp.model.TaskListEntity;
import net.youmi.overseas.android.mvp.model.TaskRecordListEntity;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The offer-wall server's API. Each call posts its parameters as a form. The server is a setting:
 * the system property offerwall.url (e.g. http://localhost:8092/v1/ for the stand-in in stubs/),
 * else {@link #DEFAULT_BASE_URL}.
 */
public final class ApiClient {
    public static final String DEFAULT_BASE_URL = "https://api.offerwall.example/v1/";

    /**
     * service and serviceBaseUrl are read and written only inside the synchronized getInstance, so
     * they always change together.
     */
    private static Service service;
    private static String serviceBaseUrl;

    /**
     * Retrofit resolves each relative path against the base url, so a base ending in /v1/ sends
     * registerSdk to …/v1/sdk/register; the request goes out when the Observable is subscribed,
     * not when the method is called.
     */
    public interface Service {
        @FormUrlEncoded
        @POST("sdk/register")
        Observable<ApiResult<SdkRegisterEntity>> registerSdk(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/local_steps")
        Observable<ApiResult<LocalStepEntity>> getLocalSteps(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/version")
        Observable<ApiResult<Object>> reportSdkVersion(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/packages")
        Observable<ApiResult<Object>> reportInstalledPackages(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/dau")
        Observable<ApiResult<Object>> reportDau(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("task/list")
        Observable<ApiResult<TaskListEntity>> getTaskList(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("task/records")
        Observable<ApiResult<TaskRecordListEntity>> getTaskRecords(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("task/detail")
        Observable<ApiResult<TaskDetailEntity>> getTaskDetail(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("task/step")
        Observable<ApiResult<Object>> submitStep(@FieldMap Map<String, String> params);

        /** Reports of the background tracking; type is install, uninstall, click, conversion or run_time. */
        @FormUrlEncoded
        @POST("report")
        Observable<ApiResult<Object>> report(@FieldMap Map<String, String> params);
    }

    private ApiClient() {
    }

    public static String getBaseUrl() {
        // The property is read on every call, so setting it at run time takes effect at the next
        // getInstance.
        return System.getProperty("offerwall.url", DEFAULT_BASE_URL);
    }

    /** Built again when the base url setting changes. */
    public static synchronized Service getInstance() {
        String baseUrl = getBaseUrl();
        // The urls are compared as strings, so one that differs only by a trailing slash still
        // causes a rebuild.
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            // Retrofit's baseUrl rejects a url whose path does not end in '/', throwing
            // IllegalArgumentException, and no instance is cached then.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }
}

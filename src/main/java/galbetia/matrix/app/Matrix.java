/*
 * Static entry point that sets up the service layer and hands out its managers. `init` keeps the
 * application context, gives `MatrixCore` the configuration plus a provider that supplies the
 * stored access token and user id for request headers, and then starts `MatrixLocal` with the
 * domain id. The `initI18N` variants build an I18N configuration and can load a stored cloud key
 * into both local network-config managers. `configGlobal` asks a region service for settings with
 * one asynchronous POST and reports only through its callback. Each manager accessor builds its
 * instance on first call and returns that same object afterwards.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixProvider;
import galbetia.matrix.local.MatrixLocal;
import galbetia.matrix.service.Configuration;
import galbetia.matrix.service.HttpHelper;
import galbetia.matrix.service.I18NMatrixConfiguration;
import galbetia.matrix.service.MatrixConfiguration;
import galbetia.matrix.service.MatrixCore;
import galbetia.matrix.service.MatrixHeader;
import galbetia.matrix.util.PreferencesUtils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Matrix 服务类，封装了所有API调用的入口
 * 在使用其中的接口前，必须先调用 init 接口进行初始化
 */

public class Matrix {
    /**
     * Holds the application context, not the context passed in, so static code in this package can
     * use it without keeping a caller's short-lived context alive; it stays null until `init`
     * runs.
     */
    static Context appContext;

    /**
     * Each manager field stays null until its accessor is first called, and then holds the one
     * instance all later calls get.
     */
    private static AccountManager accountManager;
    private static BindManager bindManager;
    private static ProductManager productManager;
    private static OTAManager otaManager;
    private static BlobStoreManager blobStoreManager;
    private static SocketManager socketManager;
    private static DeviceDataManager deviceDataManager;
    private static ClassDataManager classDataManager;
    private static DataManager dataManager;
    private static WareHouseManager wareHouseManager;

    /**
     * Only wraps the four settings into a `MatrixConfiguration` in the order given and goes
     * through the main `init`.
     */
    public static void init(Context context, String id, long wait, int retryCount, int heartbeat) {
        init(context, new MatrixConfiguration(id, wait, retryCount, heartbeat));
    }

    public static void initI18N(Context context, String id, long wait) {
        // Passes empty strings for country, language, timezone and the preference name of the
        // stored key.
        initI18N(context, id, wait, "", "", "", "");
    }

    public static void initI18N(Context context, String id, long wait, String _countryCode,
                                String _languageCode, String _timezone, String _productAesKey) {
        // `init` runs first because it is what calls `MatrixLocal.init`, which has to happen
        // before the local managers below are given a key.
        init(context, new I18NMatrixConfiguration(id, wait, _countryCode, _languageCode,
                _timezone, _productAesKey));

        //check whether has product AesKey existed in local
        String _aesKey = PreferencesUtils.getString(context, _productAesKey);

        // When nothing is stored under that name, neither manager's cloud public key is changed.
        if (!TextUtils.isEmpty(_aesKey)) {
            MatrixLocal.apModeNetConfigManager().setCloudPublicKey(_aesKey);
            MatrixLocal.smartModeNetConfigManager().setCloudPublicKey(_aesKey);
        }
    }

    /**
     * Maps `environment` 0 to "test", 1 to "product" and any other value, negatives included, to
     * "dev"; the result reaches the caller only through `callback`.
     */
    public static void configGlobal(String major_domain, int environment, String countryCode, final MatrixCallback<String> callback) {
        // A new client is built on every call, with the connect timeout value also used as the
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(HttpHelper.CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(HttpHelper.CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();

        final Request.Builder builder = new Request.Builder()
                .addHeader(MatrixHeader.KEY_MAJOR_DOMAIN, major_domain)
                .addHeader(MatrixHeader.KEY_API_VERSION, "1");

        Map<String, String> map = new HashMap<>();
        map.put("countryCode", countryCode);

        if (environment == 0) {
            map.put("environment", "test");
        } else if (environment == 1) {
            map.put("environment", "product");
        } else {
            map.put("environment", "dev");
        }

        // For example, country "CN" with environment 1 serializes to a JSON object holding
        // countryCode "CN" and environment "product"; field order follows the HashMap, not
        // insertion order.
        final byte[] json = new Gson().toJson(map).getBytes();

        // `enqueue` returns at once, so `configGlobal` returns before any reply and both outcomes
        // arrive on an OkHttp thread.
        client.newCall(builder.post(RequestBody.create(
                MediaType.parse(MatrixHeader.TYPE_ZC_OBJECT), json))
                .url("https://lbrouter.region-service.example/zc-global/v1/getRegion")
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Connection and timeout failures reach the caller wrapped in a
                        // `MatrixError`.
                        callback.error(new MatrixError(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on an OkHttp worker thread, so the callback is not called on the
                        // main thread. Success needs the X-Zc-Ack message name and a content type
                        // string that matches one of the two exactly. Any other reply body is
                        // parsed as a MatrixError and passed to the callback, as is a body that
                        // cannot be read or parsed.
                        try {
                            ResponseBody contentBody = response.body();
                            if (MatrixHeader.MSG_ACK.equals(response.header(MatrixHeader.KEY_MSG_NAME))) {
                                String contentType = String.valueOf(contentBody
                                        .contentType());

                                if (contentType.equals(MatrixHeader.TYPE_ZC_OBJECT) ||
                                        contentType.equals(MatrixHeader.TYPE_JSON)) {
                                    callback.success(contentBody.string());
                                } else {
                                    throw new MatrixError(MatrixError.CODE_LOCAL,
                                            "Invalid Payload Format");
                                }
                            } else {
                                // Gson yields null for an empty body, and in that case the error
                                // falls back to the HTTP status code with the message "Http
                                // error".
                                MatrixError err = new Gson().fromJson(response.body().string(), MatrixError.class);
                                throw err != null ? err : new MatrixError(response.code(), "Http error");
                            }
                        } catch (MatrixError e) {
                            e.printStackTrace();
                            callback.error(e);
                        } catch (IOException | JsonParseException e) {
                            callback.error(new MatrixError(e));
                        }
                    }

                });
    }

    public static void init(Context context, Configuration configuration) {
        // Stores the application context, which lives as long as the process, so an Activity
        // passed here is not retained.
        appContext = context.getApplicationContext();

        // Called with a header key: it returns the stored access token for the signature key, the
        // stored user id as text for the user-id key, and null for every other key.
        MatrixCore.init(configuration, new MatrixProvider<String, String>() {
            @Override
            public String get(String key) {
                String value = null;

                switch (key) {
                    case MatrixHeader.KEY_USER_SIGNATURE:
                        value = AccountStorage.TokenType.Access.restore();
                        break;
                    case MatrixHeader.KEY_USER_ID:
                        value = String.valueOf(AccountStorage.restoreUserId());
                        break;
                }

                return value;
            }
        }, new HttpInterceptorImpl());

        // Runs last, after `MatrixCore` has its configuration, using the domain id from that same
        // configuration.
        MatrixLocal.init(context, configuration.getDomainId());
    }

    /**
     * Creates the manager on first call; every later call returns that instance.
     */
    public static AccountManager accountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    public static BindManager bindManager() {
        if (bindManager == null) {
            bindManager = new BindManager();
        }
        return bindManager;
    }

    public static ProductManager productManager() {
        if (productManager == null) {
            productManager = new ProductManager();
        }
        return productManager;
    }

    public static OTAManager otaManager() {
        if (otaManager == null) {
            otaManager = new OTAManager();
        }
        return otaManager;
    }

    public static BlobStoreManager blobStoreManager() {
        if (blobStoreManager == null) {
            blobStoreManager = new BlobStoreManager();
        }
        return blobStoreManager;
    }

    /**
     * Package-private, unlike the other accessors. Building the `SocketManager` reads the gateway
     * address from `MatrixCore`'s configuration, so the first call must come after `init`.
     */
    static SocketManager socketManager() {
        if (socketManager == null) {
            socketManager = new SocketManager();
        }
        return socketManager;
    }

    public static DeviceDataManager deviceDataManager() {
        if (deviceDataManager == null) {
            deviceDataManager = new DeviceDataManager();
        }
        return deviceDataManager;
    }

    public static ClassDataManager classDataManager() {
        if (classDataManager == null) {
            classDataManager = new ClassDataManager();
        }
        return classDataManager;
    }

    public static DataManager dataManager() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    public static WareHouseManager wareHouseManager() {
        if (wareHouseManager == null) {
            wareHouseManager = new WareHouseManager();
        }
        return wareHouseManager;
    }
}

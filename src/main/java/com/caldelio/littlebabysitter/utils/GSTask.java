/*
 * Sends authenticated HTTP requests with OkHttp and hands the outcome back through one of two
 * callback interfaces. Each public method stores its callback in a field, then builds a fresh
 * client and a request that carries MyApplication.token as the Authorization header. It then
 * enqueues the call, unless writing the upload image fails, so results arrive later on an OkHttp
 * thread rather than before the method returns. JSON replies share one decoding rule: an HTTP 200
 * body is parsed as an object, and its integer "code" chooses onSuccess, a forced logout through
 * loginInOtherPhone for 403, or onFailure with the "msg" text. The image request instead decodes
 * the body into a Bitmap for the image callback.
 */
package com.caldelio.littlebabysitter.utils;

import galbetia.matrix.app.Matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mob.pushsdk.MobPush;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GSTask {

    /**
     * Set by every JSON method before its call is enqueued, and read inside the response handlers
     * only when the reply arrives rather than captured per call. A second request on the same
     * instance therefore replaces the receiver of the first request's reply.
     */
    private IHttpCallback mCallback;
    /**
     * Counterpart of mCallback, set and read only by getHttpRequestImage.
     */
    private IHttpImageCallback mImageCallback;

    /**
     * GET request whose reply follows the shared code rule. The Context is kept for
     * loginInOtherPhone, which casts it to an Activity.
     */
    public void getHttpRequest(Context context, String url,
                               IHttpCallback callback) {

        // The token lookup runs only when no token is cached yet; the header below reads
        // MyApplication.token after that call has returned.
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;
        // A new OkHttpClient is created for every request, so no connection pool, cache or
        // settings are shared between calls.
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).build();
        ToastUtil.e("--get请求--   地址  " + url);
        final Call call = client.newCall(request);
        // enqueue returns at once, and one of the two handlers below runs later on an OkHttp
        // worker thread. The callbacks therefore run off the Android main thread and must switch
        // threads before touching views.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--get请求--onResponse- code " + response.code());
                // Only HTTP 200 is examined here. Any other status is reported with its reason
                // phrase, as for the other methods.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // string() reads the entire body into memory and closes it, so the body cannot
                    // be read a second time.
                    String responseStr = response.body().string();
                    ToastUtil.e("--get请求--onResponse--Response-  " + responseStr);
                    // The reply must be a JSON object: getAsJsonObject throws when the parsed
                    // value is an array or a primitive.
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();

                    // For example, {"code":0,"data":{}} goes to onSuccess with the whole object,
                    // {"code":403} logs the user out, and {"code":7,"msg":"bad"} calls
                    // onFailure("bad").
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        // A 403 result never reaches the caller's callback: the session is ended
                        // and the login screen is opened instead.
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }

                } else {
                    // Closing releases the unread body; message() still returns the status line's
                    // reason text afterwards.
                    response.close();
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            // Transport failures such as no connection, a DNS error or a timeout arrive here, and
            // the exception's text becomes the failure message.
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--get请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Same request setup as getHttpRequest, but a 200 body is decoded directly into a Bitmap
     * instead of being parsed as JSON.
     */
    public void getHttpRequestImage(Context context, String url,
                                    IHttpImageCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mImageCallback = callback;
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).build();
        ToastUtil.e("--get请求图片--   地址  " + url);
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--get请求图片--onResponse- code " + response.code());
                // Only HTTP 200 is examined here: other statuses are only logged.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // decodeStream reads the image straight from the response stream. It returns
                    // null when the bytes are not a decodable image, and that null is passed on to
                    // onSuccess.
                    Bitmap bitmap = BitmapFactory.decodeStream(response
                            .body().byteStream());
                    mImageCallback.onSuccess(bitmap);
                } else {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures reach the image callback's onFailure.
                ToastUtil.e("--get请求图片--onFailure---  " + e.toString());
                if (mImageCallback != null) {
                    mImageCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Ends the session after a 403 result: it logs the account out, removes the push alias, opens
     * LoginActivity with the isLoginInOther extra set to true, and finishes the current screen.
     */
    private void loginInOtherPhone(Context context) {
        // 退出登录
        Matrix.accountManager().logout();
        MobPush.deleteAlias();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isLoginInOther", true);
        // The login screen is started before the current one is finished. The cast on the next
        // line requires the Context given to the request method to be an Activity.
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * POST with a JSON string sent as application/json; the reply follows the same code rule as
     * getHttpRequest.
     */
    public void postHttpRequest(final Context context, String url, String json,
                                IHttpCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;
        OkHttpClient client = new OkHttpClient();
        ToastUtil.e("--post请求--data---  " + json + "    地址  " + url);
        // The json argument is sent unchanged, with no parsing or validation before it is posted.
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json"), json);

        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).post(body).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--post请求--onResponse- code " + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseStr = response.body().string();
                    ToastUtil.e("--post请求--onResponse--Response-  " + responseStr);
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        // The context captured from the caller is reused here, so a 403 on a POST
                        // also finishes that Activity.
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }
                } else {
                    // Non-200 replies report the HTTP reason phrase, for example "Not Found" for a
                    // 404.
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--post请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Uploads a Bitmap as a multipart form: the image is first written to a temporary JPEG file,
     * and that file is then sent as a single form part.
     */
    public void postHttpRequestImageFile(final Context context, String url,
                                         Bitmap bitmap, IHttpCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;

        // Stays null if writing the image fails, which the check after the try block uses to stop
        // before any request is built.
        File file = null;
        try {
            // createTempFile puts random digits between prefix and suffix, e.g.
            // "userHead1234567.jpg", and that name is sent as the part's filename.
            file = File.createTempFile("userHead", ".jpg");
            BufferedOutputStream writer = new BufferedOutputStream(
                    new FileOutputStream(file));
            // Quality 100 is the top of the 0–100 JPEG scale, the least lossy setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // mCallback is already set above, so this failure is reported synchronously on the
            // caller's thread, before any network work.
            mCallback.onFailure(e.toString());
            file = null;
        }
        // file is null when the picture could not be written. In that case onFailure has
        // already been called and no request is sent.
        if (file == null) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);// 设置类型为表单类型
        MediaType photoMediaType = MediaType.parse("image/jpeg");
        // The form field is named "file", its filename is the temp file's generated name, and
        // image/jpeg is the part's content type.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(photoMediaType, file));
        RequestBody requestBody = builder.build();// 构建表单

        // post() receives the multipart body, so OkHttp sends the multipart/form-data content type
        // together with its boundary.
        Request request = new Request.Builder().post(requestBody).url(url)
                .addHeader("Authorization", MyApplication.token).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--文件post请求--onResponse- code " + response.code());
                // The reply of the upload is decoded with the same code rule as the other JSON
                // requests.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseStr = response.body().string();
                    ToastUtil.e("--文件post请求--onResponse--Response-  " + responseStr);
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }
                } else {
                    response.close();
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--文件post请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * PUT counterpart of postHttpRequest: the same JSON body, headers and reply handling, with
     * only the HTTP method changed.
     */
    public void putHttpRequest(final Context context, String url, String json,
                               IHttpCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;
        OkHttpClient client = new OkHttpClient();
        ToastUtil.e("--put请求--data---  " + json + "   地址  " + url);
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json"), json);

        // put(body) makes the request a PUT that carries the JSON body.
        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).put(body).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--put请求--onResponse- code " + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseStr = response.body().string();
                    ToastUtil.e("--put请求--onResponse--Response-  " + responseStr);
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        // As in the other JSON methods, a 403 logs out and finishes the captured
                        // Activity without calling the callback.
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }
                } else {
                    response.close();
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--put请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * DELETE without a body; reply handling matches the other JSON methods.
     */
    public void deleteHttpRequest(final Context context, String url,
                                  IHttpCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;
        final OkHttpClient client = new OkHttpClient();
        // delete() with no argument sends a DELETE that has no request body.
        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).delete().build();
        ToastUtil.e("--delete请求--   地址  " + url);
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--delete请求--onResponse- code " + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseStr = response.body().string();
                    ToastUtil.e("--delete请求--onResponse--Response-  " + responseStr);
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }
                } else {
                    response.close();
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--delete请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Overload of the bodyless DELETE that also sends a JSON body, with the same reply handling.
     */
    public void deleteHttpRequest(final Context context, String url, String json,
                                  IHttpCallback callback) {
        if (MyApplication.token == null) {
            /* 获取用于http 请求的 token */
            CommonUtil.getToken(context);
        }
        mCallback = callback;
        OkHttpClient client = new OkHttpClient();
        ToastUtil.e("--delete请求--data---  " + json + "   地址  " + url);
        RequestBody body = RequestBody.create(MediaType
                        .parse("application/json"), json);

        // delete(body) attaches the JSON body to the DELETE request.
        final Request request = new Request.Builder().url(url)
                .addHeader("Authorization", MyApplication.token).delete(body).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                ToastUtil.e("--delete请求--onResponse- code " + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseStr = response.body().string();
                    ToastUtil.e("--delete请求--onResponse--Response-  " + responseStr);
                    JsonObject jsonObject = new JsonParser().parse(responseStr)
                            .getAsJsonObject();
                    int resultCode = jsonObject.get("code").getAsInt();

                    if (resultCode == 0) {
                        if (mCallback != null) {
                            mCallback.onSuccess(jsonObject);
                        }
                    } else if (resultCode == 403) {
                        loginInOtherPhone(context);
                    } else {
                        if (mCallback != null) {
                            String errorMsg = jsonObject.get("msg")
                                    .getAsString();
                            mCallback.onFailure(errorMsg);
                        }
                    }
                } else {
                    response.close();
                    if (mCallback != null) {
                        mCallback.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.e("--delete请求--onFailure---  " + e.toString());
                if (mCallback != null) {
                    mCallback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Receives the outcome of the JSON methods. onSuccess gets the whole parsed reply, including
     * its code; onFailure gets the server's msg, the HTTP reason phrase, or an exception's text.
     */
    public interface IHttpCallback {
        void onFailure(String failure);

        void onSuccess(JsonObject result);
    }

    /**
     * Receives the outcome of getHttpRequestImage. onSuccess may receive null when the body could
     * not be decoded, and onFailure is used only for transport errors.
     */
    public interface IHttpImageCallback {
        void onFailure(String failure);

        void onSuccess(Bitmap result);
    }

}

/*
 * Moves file bytes over HTTP with one shared OkHttp client. Downloads GET the URL and stream the
 * body into memory or a file, and uploads PUT bytes or a file with the caller's headers. Every
 * transfer is enqueued, so each public method returns at once and the outcome arrives later
 * through its callback. Download progress reports whole percentages as bytes arrive, while upload
 * progress reports only 100, once the server answers with success.
 */
package galbetia.matrix.util;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a file from a download URL (GET) and stores one at an upload URL (PUT). Progress, when
 * given, hears the percentage done; callbacks run on OkHttp's threads.
 */
public class BlobUtil {
    /**
     * One client serves all transfers, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void downloadBlob(String url, MatrixCallback<Integer> progress, final MatrixCallback<byte[]> callback) {
        // The bytes are gathered in memory and handed over only after download has closed this
        // stream and reported success.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(url, out, progress, new MatrixCallback<Void>() {
            @Override
            public void success(Void result) {
                callback.success(out.toByteArray());
            }

            @Override
            public void error(MatrixError error) {
                callback.error(error);
            }
        });
    }

    public static void downloadFile(String url, File file, MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
        try {
            // Opening the file can fail, for example when the directory is missing, before any
            // request is made; that IOException goes to the same callback.
            download(url, new FileOutputStream(file), progress, callback);
        } catch (IOException e) {
            callback.error(new MatrixError(e));
        }
    }

    public static void uploadBlob(String url, Map<String, String> headers, byte[] data, MatrixCallback<Integer> progress,
                                  MatrixCallback<Void> callback) {
        // A null media type sends no Content-Type unless headers supplies one.
        upload(url, headers, RequestBody.create(null, data), progress, callback);
    }

    public static void uploadFile(String url, Map<String, String> headers, File file, MatrixCallback<Integer> progress,
                                  MatrixCallback<Void> callback) {
        upload(url, headers, RequestBody.create(null, file), progress, callback);
    }

    private static void download(String url, final OutputStream out, final MatrixCallback<Integer> progress,
                                 final MatrixCallback<Void> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.error(new MatrixError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes both the body and the output stream on every path, so
                // a file from downloadFile is closed even on an HTTP error or a read failure.
                try (ResponseBody body = response.body(); OutputStream output = out) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown here so it leaves through the same
                        // close-then-report path as read errors.
                        throw new MatrixError(response.code(), "Http error");
                    }
                    // contentLength is -1 when the server sends no length, and the total > 0 check
                    // then skips progress instead of dividing by zero. The math is done in long,
                    // so for example 4096 of 16384 bytes gives 4096*100/16384 = 25.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    InputStream input = body.byteStream();
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, n);
                        done += n;
                        if (progress != null && total > 0) {
                            progress.success((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    callback.error(new MatrixError(e));
                    return;
                } catch (MatrixError e) {
                    callback.error(e);
                    return;
                }
                // This runs only after both resources are closed, so downloadBlob's toByteArray
                // sees every byte.
                callback.success(null);
            }
        });
    }

    private static void upload(String url, Map<String, String> headers, RequestBody body,
                               final MatrixCallback<Integer> progress, final MatrixCallback<Void> callback) {
        Request.Builder builder = new Request.Builder().url(url).put(body);
        // header() replaces any earlier value under the same name, so each map entry yields one
        // header line.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.error(new MatrixError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, and closing first releases the connection. The status
                // code stays readable on the closed response.
                response.close();
                if (!response.isSuccessful()) {
                    callback.error(new MatrixError(response.code(), "Http error"));
                    return;
                }
                if (progress != null) {
                    progress.success(100);
                }
                callback.success(null);
            }
        });
    }
}

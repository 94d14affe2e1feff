/*
 * Sends POST requests to the service's API URLs and returns the reply as text or as bytes. The
 * factory picks one of two transports: HttpURLConnection with a new thread for each async call, or
 * an OkHttp client whose own threads run the async calls. Both transports follow the same steps.
 * They build the URL through service.apiUrl, run the optional SSL validator on it, copy the
 * request headers, and choose the body from the raw content, else the params as JSON, else
 * nothing. A reply is accepted only when its message-name header equals the ack value and its
 * content type is one of the accepted types; otherwise its body is parsed as a MatrixError. I/O
 * and security exceptions are wrapped in MatrixError, and the async variants report through the
 * callback instead of throwing.
 */
package galbetia.matrix.service;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public abstract class HttpHelper {
    /**
     * Connect timeout in milliseconds, as a public mutable static. ConnectionHelper reads it for
     * each new connection. RequestHelper copies it into its OkHttp client once, when the helper is
     * created, so a later change only reaches RequestHelper instances created after it.
     */
    public static int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Read timeout in milliseconds, read at the same moments as CONNECT_TIMEOUT_MS.
     */
    public static int READ_TIMEOUT_MS = 5000;

    /**
     * True selects the HttpURLConnection transport and false the OkHttp one. Each call returns a
     * new helper, so each RequestHelper builds its own client. The validator is stored after
     * construction and may be null.
     */
    public static HttpHelper of(boolean useConnection, MatrixService.SSLValidator sslValidator) {
        HttpHelper helper;
        if (useConnection) {
            helper = new ConnectionHelper();
        } else {
            helper = new RequestHelper();
        }
        helper.sslValidator = sslValidator;
        return helper;
    }

    public abstract String commit(MatrixService service, StringRequest stringRequest) throws MatrixError;

    public abstract void commitAsync(MatrixService service, StringRequest stringRequest, MatrixCallback<String> callback);

    public abstract void commitAsync(MatrixService service, BinaryRequest binaryRequest, MatrixCallback<byte[]> callback);

    /**
     * Checked against each built URL before anything is opened; when null, the check is skipped.
     */
    protected MatrixService.SSLValidator sslValidator;

    private static class ConnectionHelper extends HttpHelper {
        @Override
        public String commit(MatrixService service, StringRequest stringRequest) throws MatrixError {
            try {
                HttpURLConnection connection = buildConnection(service, stringRequest);
                connectWithBody(connection, stringRequest);
                // getResponseCode completes the exchange and blocks until the status line arrives.
                // Any status other than exactly 200 becomes a MatrixError carrying that status,
                // and the body is never read.
                int resp = connection.getResponseCode();
                if (resp != 200) {
                    throw new MatrixError(resp, "Http error");
                }
                return parseStringConnection(connection);
            } catch (IOException | GeneralSecurityException e) {
                throw new MatrixError(e);
            }
        }

        @Override
        public void commitAsync(final MatrixService service, final StringRequest stringRequest, final MatrixCallback<String> callback) {
            // Each call starts a new, unpooled thread, so the callback runs on that thread and not
            // on the caller's.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String response = commit(service, stringRequest);
                        callback.success(response);
                    } catch (MatrixError e) {
                        callback.error(e);
                    }
                }
            }.start();
        }

        @Override
        public void commitAsync(final MatrixService service, final BinaryRequest binaryRequest, final MatrixCallback<byte[]> callback) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = buildConnection(service, binaryRequest);
                        connectWithBody(connection, binaryRequest);
                        int resp = connection.getResponseCode();
                        if (resp != 200) {
                            throw new MatrixError(resp, "Http error");
                        }
                        // The binary path accepts octet-stream or the object type.
                        byte[] response = parseConnection(connection);
                        callback.success(response);
                    } catch (IOException | GeneralSecurityException e) {
                        callback.error(new MatrixError(e));
                    } catch (MatrixError e) {
                        callback.error(e);
                    }
                }
            }.start();
        }

        private HttpsURLConnection buildConnection(MatrixService service, MatrixRequest matrixRequest)
                throws IOException, GeneralSecurityException {
            // Params are passed to apiUrl only when raw content fills the body. Otherwise they
            // travel as the JSON body, so they are not sent in both places.
            String url = service.apiUrl(matrixRequest.api.name, matrixRequest.content != null ? matrixRequest.param : null);
            // Validation runs before the URL is opened, so a GeneralSecurityException stops the
            // request; the callers report it as a MatrixError.
            if (sslValidator != null) {
                sslValidator.validate(url);
            }
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Headers must be set before connectWithBody calls connect, because HttpURLConnection
            // rejects property changes once it is connected.
            for (Map.Entry<String, String> entry : matrixRequest.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            return connection;
        }

        private void connectWithBody(HttpURLConnection connection, MatrixRequest matrixRequest) throws IOException {
            byte[] bs;
            // The body comes from raw content first, then from the params as JSON if the map is
            // non-empty, and is otherwise left out. For example, null content with params {"a":1}
            // sends the bytes of {"a":1}, while an empty map sends no body. getBytes uses the
            // platform default charset.
            if (matrixRequest.content != null) {
                bs = matrixRequest.content;
            } else if (matrixRequest.param != null && matrixRequest.param.size() > 0) {
                bs = new Gson().toJson(matrixRequest.param).getBytes();
            } else {
                bs = null;
            }
            if (bs != null) {
                connection.setRequestProperty(MatrixHeader.HEADER_CONTENT_LENGTH, String.valueOf(bs.length));
                // Raw content is always labelled octet-stream here, whatever the request's
                // contentType says; JSON bodies use contentType.
                connection.setRequestProperty(MatrixHeader.HEADER_CONTENT_TYPE, matrixRequest.content != null ? MatrixHeader.TYPE_STREAM : matrixRequest.contentType);
                // setDoOutput must be called before getOutputStream, which throws otherwise.
                connection.setDoOutput(true);
                connection.connect();
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(bs);
                outputStream.flush();
                outputStream.close();
            } else {
                // With no body, the request is still a POST, sent with a zero length and an empty
                // content type.
                connection.setRequestProperty(MatrixHeader.HEADER_CONTENT_LENGTH, String.valueOf(0));
                connection.setRequestProperty(MatrixHeader.HEADER_CONTENT_TYPE, "");
                connection.connect();
            }
        }

        private String parseStringConnection(HttpURLConnection connection) throws IOException, MatrixError {
            byte[] bs = ensureBody(connection);
            // String.valueOf turns a missing type into "null", which fails the check. The match is
            // exact, so "application/json; charset=utf-8" with a space after the semicolon does
            // not equal TYPE_JSON.
            String contentType = String.valueOf(connection.getContentType());
            if (!contentType.equals(MatrixHeader.TYPE_ZC_OBJECT) && !contentType.equals(MatrixHeader.TYPE_JSON) && !contentType.equals(MatrixHeader.TYPE_TEXT_JSON)) {
                throw new MatrixError(MatrixError.CODE_LOCAL, "Invalid Payload Format");
            }
            return new String(bs);
        }

        private byte[] parseConnection(HttpURLConnection connection) throws IOException, MatrixError {
            byte[] bs = ensureBody(connection);
            String contentType = String.valueOf(connection.getContentType());
            if (!contentType.equals(MatrixHeader.TYPE_STREAM) && !contentType.equals(MatrixHeader.TYPE_ZC_OBJECT)) {
                throw new MatrixError(MatrixError.CODE_LOCAL, "Invalid Payload Format");
            }
            return bs;
        }

        /**
         * Reads the whole body before the ack header is checked, so the body is available for
         * error parsing; the finally block closes the stream even when reading fails.
         */
        private byte[] ensureBody(HttpURLConnection connection) throws IOException, MatrixError {
            BufferedSource bufferedSource = null;
            byte[] bs;
            try {
                bufferedSource = Okio.buffer(Okio.source(connection.getInputStream()));
                bs = bufferedSource.readByteArray();
            } finally {
                if (bufferedSource != null) {
                    bufferedSource.close();
                }
            }
            // Without the ack header, the body is read as a JSON MatrixError. Gson yields null for
            // an empty body, in which case a generic error carrying the status is thrown. A parse
            // failure becomes a MatrixError wrapping that exception.
            if (!MatrixHeader.MSG_ACK.equals(connection.getHeaderField(MatrixHeader.KEY_MSG_NAME))) {
                MatrixError err;
                try {
                    err = new Gson().fromJson(new String(bs), MatrixError.class);
                } catch (Exception e) {
                    err = new MatrixError(e);
                }
                throw err != null ? err : new MatrixError(connection.getResponseCode(), "Http error");
            }
            return bs;
        }

    }

    private static class RequestHelper extends HttpHelper {
        /**
         * Built once per RequestHelper, with the timeouts current at that moment; its dispatcher
         * runs the enqueued async calls.
         */
        private OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();

        private Request buildRequest(MatrixService service, MatrixRequest matrixRequest)
                throws IOException, GeneralSecurityException {
            Request.Builder requestBuilder = new Request.Builder();
            String url = service.apiUrl(matrixRequest.api.name, matrixRequest.content != null ? matrixRequest.param : null);
            if (sslValidator != null) {
                sslValidator.validate(url);
            }
            requestBuilder.url(url);
            for (Map.Entry<String, String> entry : matrixRequest.headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            // Unlike the connection transport, raw content is sent here with the request's own
            // contentType.
            if (matrixRequest.content != null) {
                requestBuilder.post(okhttp3.RequestBody.create(MediaType.parse(matrixRequest.contentType), matrixRequest.content));
            } else if (matrixRequest.param != null && matrixRequest.param.size() > 0) {
                byte[] bs = new Gson().toJson(matrixRequest.param).getBytes();
                requestBuilder.post(okhttp3.RequestBody.create(MediaType.parse(matrixRequest.contentType), bs));
            } else {
                // OkHttp's post needs a body, so an empty one with no media type is passed and the
                // request stays a POST.
                requestBuilder.post(okhttp3.RequestBody.create(null, ""));
            }
            return requestBuilder.build();
        }

        @Override
        public String commit(MatrixService service, StringRequest stringRequest) throws MatrixError {
            try {
                final Request request = buildRequest(service, stringRequest);
                // No status code is checked here; success is decided only by the ack header and
                // the content type. body.string() reads and closes the body.
                Response response = httpClient.newCall(request).execute();
                return parseStringResponse(response);
            } catch (IOException | GeneralSecurityException e) {
                throw new MatrixError(e);
            }
        }

        @Override
        public void commitAsync(final MatrixService service, final StringRequest stringRequest, final MatrixCallback<String> callback) {
            // If building fails, the error is reported to the callback on the caller's thread, and
            // the method returns without enqueuing anything.
            Request request;
            try {
                request = buildRequest(service, stringRequest);
            } catch (IOException | GeneralSecurityException e) {
                callback.error(new MatrixError(e));
                return;
            }
            // onFailure covers transport errors. onResponse receives every reply that arrives,
            // error statuses included, and runs on OkHttp's dispatcher threads.
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    callback.error(new MatrixError(e));
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    try {
                        String text = parseStringResponse(response);
                        callback.success(text);
                    } catch (MatrixError e) {
                        callback.error(e);
                    } catch (IOException e) {
                        callback.error(new MatrixError(e));
                    }
                }
            });
        }

        private String parseStringResponse(Response response) throws IOException, MatrixError {
            ResponseBody body = ensureBody(response);
            // Uses the same exact comparison as the connection transport. The body is closed
            // before throwing so the connection is released.
            String contentType = String.valueOf(body.contentType());
            if (!contentType.equals(MatrixHeader.TYPE_ZC_OBJECT) && !contentType.equals(MatrixHeader.TYPE_JSON) && !contentType.equals(MatrixHeader.TYPE_TEXT_JSON)) {
                body.close();
                throw new MatrixError(MatrixError.CODE_LOCAL, "Invalid Payload Format");
            }
            return body.string();
        }

        @Override
        public void commitAsync(final MatrixService service, final BinaryRequest binaryRequest, final MatrixCallback<byte[]> callback) {
            Request request;
            try {
                request = buildRequest(service, binaryRequest);
            } catch (IOException | GeneralSecurityException e) {
                callback.error(new MatrixError(e));
                return;
            }
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    callback.error(new MatrixError(e));
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    try {
                        byte[] bs = parseResponse(response);
                        callback.success(bs);
                    } catch (MatrixError e) {
                        callback.error(e);
                    } catch (IOException e) {
                        callback.error(new MatrixError(e));
                    }
                }
            });
        }

        private byte[] parseResponse(Response response) throws IOException, MatrixError {
            ResponseBody body = ensureBody(response);
            // Here binary replies must be exactly octet-stream, which is narrower than the
            // connection transport, where the object type is also accepted.
            if (!String.valueOf(body.contentType()).equals(MatrixHeader.TYPE_STREAM)) {
                body.close();
                throw new MatrixError(MatrixError.CODE_LOCAL, "Invalid Payload Format");
            }
            return body.bytes();
        }

        /**
         * On ack, the body is returned unread. Otherwise the body text is read, which consumes and
         * closes it, and the parsed error is thrown; if Gson gives null for empty text, a generic
         * error with the status code is thrown instead.
         */
        private ResponseBody ensureBody(Response response) throws MatrixError {
            ResponseBody body = response.body();
            if (MatrixHeader.MSG_ACK.equals(response.header(MatrixHeader.KEY_MSG_NAME))) {
                return body;
            }
            MatrixError err;
            try {
                err = new Gson().fromJson(response.body().string(), MatrixError.class);
            } catch (Exception e) {
                err = new MatrixError(e);
            }
            throw err != null ? err : new MatrixError(response.code(), "Http error");
        }
    }
}

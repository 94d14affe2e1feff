/*
 * Moves blobs between the app and a remote blob store, and every transfer starts with a call to
 * the "zc-blobstore" service. Downloads first ask getDownloadUrl for a URL, then hand it to
 * BlobUtil to fetch bytes or write a file. Uploads first fetch a token, bucket, name and store
 * type through getUploadInfo, and getUploadHelper picks the matching UploadHelper. When the upload
 * succeeds, buildUrlCallback chains a getDownloadUrl call for the same bucket and name, so the
 * caller receives a URL instead of nothing. An error at any step goes straight to the caller's
 * callback and ends the chain.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.util.BlobUtil;
import galbetia.matrix.util.GsonUtil;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BlobStoreManager {
    /**
     * Shared by all instances; each names one remote method of the service and is passed to
     * requestAsync.
     */
    private static final ServiceApi GET_DOWNLOAD_URL = new ServiceApi("getDownloadUrl");
    private static final ServiceApi UPLOAD_FILE_INFO = new ServiceApi("uploadFileInfo");

    /**
     * Each manager creates one helper of each kind and reuses it for every upload; getUploadHelper
     * chooses between them per request.
     */
    private QiniuHelper qiniuHelper = new QiniuHelper();
    private AwsHelper awsHelper = new AwsHelper();

    private final MatrixService service;

    /**
     * Package-private, so only code in this package creates managers; the service name and version
     * 1 go to MatrixService as given.
     */
    BlobStoreManager() {
        service = new MatrixService("zc-blobstore", 1);
    }

    public void downloadBlob(final DownloadBlob blob, final MatrixCallback<byte[]> callback) {
        downloadBlob(blob, null, callback);
    }

    /**
     * Two asynchronous steps: URL lookup, then transfer. The overload above passes null for
     * progress, and that value reaches BlobUtil unchanged.
     */
    public void downloadBlob(final DownloadBlob blob, final MatrixCallback<Integer> progress,
                             final MatrixCallback<byte[]> callback) {
        getDownloadUrl(blob, new MatrixCallback<String>() {
            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }

            @Override
            public void success(String result) {
                BlobUtil.downloadBlob(result, progress, callback);
            }
        });
    }

    /**
     * The String overloads only wrap the name in a File, so a relative name resolves against the
     * process working directory.
     */
    public void downloadFile(DownloadBlob blob, String fileName,
                             MatrixCallback<Void> callback) {
        downloadFile(blob, new File(fileName), callback);
    }

    public void downloadFile(DownloadBlob blob, final File outputFile,
                             MatrixCallback<Void> callback) {
        downloadFile(blob, outputFile, null, callback);
    }

    public void downloadFile(DownloadBlob blob, String fileName,
                             MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
        downloadFile(blob, new File(fileName), progress, callback);
    }

    /**
     * Same chain as downloadBlob, but BlobUtil writes the fetched data to outputFile and reports
     * completion through a Void callback.
     */
    public void downloadFile(DownloadBlob blob, final File outputFile,
                             final MatrixCallback<Integer> progress,
                             final MatrixCallback<Void> callback) {
        getDownloadUrl(blob, new MatrixCallback<String>() {
            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }

            @Override
            public void success(String result) {
                BlobUtil.downloadFile(result, outputFile, progress, callback);
            }
        });
    }

    /**
     * Package-private, and also used by buildUrlCallback after each upload. The request carries
     * bucket, name and expireTime taken from the DownloadBlob.
     */
    void getDownloadUrl(DownloadBlob blob, final MatrixCallback<String> callback) {
        Map<String, Object> reqData = new HashMap<>();
        reqData.put("bucket", blob.bucket);
        reqData.put("name", blob.name);
        reqData.put("expireTime", blob.expireTime);

        service.requestAsync(GET_DOWNLOAD_URL, reqData, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                // Only the downloadUrl field of the reply is passed on; any other fields are
                // dropped.
                String downloadUrl = GsonUtil.parseString(result, "downloadUrl");
                callback.success(downloadUrl);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Callback receives the download URL of the uploaded blob, not an upload status; progress may
     * be null because the Qiniu path checks it before use.
     */
    public void uploadBlob(final UploadBlob blob, final byte[] data,
                           final MatrixCallback<Integer> progress, final MatrixCallback<String> callback) {
        getUploadInfo(blob, new MatrixCallback<UploadInfoResult>() {
            @Override
            public void success(UploadInfoResult result) {
                String token = result.uptoken;
                // The key joins the server's bucket and name with a slash, so bucket "photos" and
                // name "a.png" give "photos/a.png".
                String key = result.bucket + "/" + result.name;

                UploadHelper uploadHelper = getUploadHelper(result);
                // The URL lookup afterwards uses the caller's blob.bucket and blob.name, not the
                // values returned in result.
                uploadHelper.upload(blob, token, key, data, progress,
                        buildUrlCallback(blob.bucket, blob.name, callback));
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Identical to uploadBlob except that the File overload of upload is called.
     */
    public void uploadFile(final UploadBlob blob, final File file,
                           final MatrixCallback<Integer> progress, final MatrixCallback<String> callback) {
        getUploadInfo(blob, new MatrixCallback<UploadInfoResult>() {
            @Override
            public void success(UploadInfoResult result) {
                String token = result.uptoken;
                String key = result.bucket + "/" + result.name;

                UploadHelper uploadHelper = getUploadHelper(result);
                uploadHelper.upload(blob, token, key, file, progress,
                        buildUrlCallback(blob.bucket, blob.name, callback));
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Adapts the helpers' Void completion to the caller's String callback by looking up a URL
     * after success. The DownloadBlob built here uses the two-argument constructor, so its
     * expireTime is whatever that constructor sets.
     */
    private MatrixCallback<Void> buildUrlCallback(final String bucket, final String name,
                                                  final MatrixCallback<String> callback) {
        return new MatrixCallback<Void>() {
            @Override
            public void success(Void result) {
                getDownloadUrl(new DownloadBlob(bucket, name), callback);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        };
    }

    /**
     * The string switch is exact and case-sensitive: "qiniu" and "aws" select a helper, and any
     * other value returns null.
     */
    private UploadHelper getUploadHelper(UploadInfoResult result) {
        switch (result.storeType) {
            case "qiniu":
                return qiniuHelper;

            case "aws":
                return awsHelper;

            default:
                return null;
        }
    }

    /**
     * Sends bucket, name, the access type and a fixed version of 2; the access type goes as the
     * lowercased enum name, so PUBLIC becomes "public".
     */
    private void getUploadInfo(UploadBlob blob, final MatrixCallback<UploadInfoResult> callback) {
        Map<String, Object> reqData = new HashMap<>();
        reqData.put("bucket", blob.bucket);
        reqData.put("name", blob.name);
        reqData.put("accessType", blob.accessType.name().toLowerCase());
        reqData.put("version", 2);

        service.requestAsync(UPLOAD_FILE_INFO, reqData, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                // A new Gson maps the reply onto UploadInfoResult by field name; keys that are
                // missing leave their fields null.
                callback.success(new Gson().fromJson(result, UploadInfoResult.class));
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Lets the upload methods stay the same whichever store the service picks; each implementation
     * reports completion through a Void callback.
     */
    private interface UploadHelper {
        void upload(UploadBlob blob, String token, String key, byte[] data,
                    MatrixCallback<Integer> progress, MatrixCallback<Void> callback);

        void upload(UploadBlob blob, String token, String key, File file,
                    MatrixCallback<Integer> progress, MatrixCallback<Void> callback);
    }

    private static class QiniuHelper implements UploadHelper {

        /**
         * One UploadManager per helper, shared by every Qiniu upload from this manager.
         */
        private UploadManager qiniuManager = new UploadManager();

        @Override
        public void upload(UploadBlob blob, String token, String key, byte[] data,
                           MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
            qiniuManager.put(data, key, token,
                    buildUpCompletionHandler(callback), buildUploadOptions(progress));
        }

        @Override
        public void upload(UploadBlob blob, String token, String key, File file,
                           MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
            qiniuManager.put(file, key, token,
                    buildUpCompletionHandler(callback), buildUploadOptions(progress));
        }

        /**
         * Builds options with the caller's progress callback and a cancellation signal.
         */
        private UploadOptions buildUploadOptions(final MatrixCallback<Integer> progress) {
            return new UploadOptions(null, null, true,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            if (progress != null) {
                                // The cast truncates toward zero, so 42.9 is reported as 42; a
                                // null progress callback is skipped.
                                progress.success((int) percent);
                            }
                        }
                    },
                    new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // Always false, so nothing can cancel an upload started here through
                            // this signal.
                            return false;
                        }
                    });
        }

        /**
         * A response with isOK maps to success(null); any other response becomes a MatrixError
         * with CODE_LOCAL and the text from info.error.
         */
        private UpCompletionHandler buildUpCompletionHandler(final MatrixCallback<Void> callback) {
            return new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        callback.success(null);
                    } else {
                        callback.error(new MatrixError(MatrixError.CODE_LOCAL, info.error));
                    }
                }
            };
        }
    }

    /**
     * Uploads through BlobUtil, passing the token from the service as the first argument together
     * with headers built from the blob.
     */
    private static class AwsHelper implements UploadHelper {
        @Override
        public void upload(UploadBlob blob, String token, String key, byte[] data,
                           MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
            BlobUtil.uploadBlob(token, buildHeaders(blob), data, progress, callback);
        }

        @Override
        public void upload(UploadBlob blob, String token, String key, File file,
                           MatrixCallback<Integer> progress, MatrixCallback<Void> callback) {
            BlobUtil.uploadFile(token, buildHeaders(blob), file, progress, callback);
        }

        /**
         * Only PUBLIC access adds the x-amz-acl header with public-read; every other access type
         * sends an empty header map.
         */
        private Map<String, String> buildHeaders(UploadBlob blob) {
            Map<String, String> headers = new HashMap<>();
            if (blob.accessType == UploadBlob.AccessType.PUBLIC) {
                headers.put("x-amz-acl", "public-read");
            }
            return headers;
        }
    }

    /**
     * Filled only by Gson from the uploadFileInfo reply, so these field names must match the JSON
     * keys.
     */
    private static class UploadInfoResult {
        private String uptoken;
        private String bucket;
        private String name;
        private String storeType;
    }
}

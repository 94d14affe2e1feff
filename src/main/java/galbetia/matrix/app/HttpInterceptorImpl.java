package galbetia.matrix.app;

import galbetia.matrix.MatrixError;
import galbetia.matrix.service.HttpInterceptor;

/**
 * Renews the access token when the cloud says it has expired (error 3515, as on the socket), so
 * that the request is sent once more with the new token.
 */
class HttpInterceptorImpl implements HttpInterceptor {
    static final int ERROR_TOKEN_EXPIRED = 3515;

    @Override
    public boolean onError(MatrixError error) {
        if (error.getErrorCode() != ERROR_TOKEN_EXPIRED || !Matrix.accountManager().isLogin()) {
            return false;
        }
        try {
            Matrix.accountManager().updateAccessToken();
            return true;
        } catch (MatrixError e) {
            return false;
        }
    }
}

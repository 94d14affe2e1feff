package galbetia.matrix.service;

import galbetia.matrix.MatrixError;

/**
 * Sees every error the cloud answers to a request made through MatrixService.
 */
public interface HttpInterceptor {
    /**
     * @return true when the cause has been dealt with (for example a renewed access token) and
     * the request should be sent once more
     */
    boolean onError(MatrixError error);
}

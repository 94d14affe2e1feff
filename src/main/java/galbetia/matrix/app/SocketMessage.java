package galbetia.matrix.app;

import galbetia.matrix.MatrixError;

import com.google.gson.JsonElement;

/**
 * A frame from the gateway: {seqId, name, errCode, payload, subDomain, error}. Replies echo the
 * request's seqId and name; errCode 0 means success.
 */
class SocketMessage {
    private int seqId;
    private String name;
    private int errCode;
    private JsonElement payload;
    private String subDomain;
    private MatrixError error;

    int getSeqId() {
        return seqId;
    }

    String getName() {
        return name;
    }

    int getErrCode() {
        return errCode;
    }

    JsonElement getPayload() {
        return payload;
    }

    String getSubDomain() {
        return subDomain;
    }

    /**
     * The frame's error, or one made from errCode when the frame carries none.
     */
    MatrixError getError() {
        return error != null ? error : new MatrixError(errCode, "Socket error " + errCode);
    }
}

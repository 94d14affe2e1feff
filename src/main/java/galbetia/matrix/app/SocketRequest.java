/*
 * Collects a gateway frame's fields through setters and serialises the whole object with Gson. The
 * callback is held beside the frame fields so that whoever holds the request can reach it later
 * through getCallback.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.service.MatrixSignature;

import com.google.gson.Gson;

/**
 * A frame to the gateway: {name, seqId, subDomain, signature, payload}. The callback stays on
 * this side.
 */
class SocketRequest {
    private final String name;
    private int seqId;
    private String subDomain;
    private MatrixSignature signature;
    private Object payload;
    /**
     * transient keeps Gson from writing the callback, so toJson holds only the frame fields.
     */
    private transient MatrixCallback<Void> callback;

    SocketRequest(String name) {
        this.name = name;
    }

    void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    void setSignature(MatrixSignature signature) {
        this.signature = signature;
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    void setCallback(MatrixCallback<Void> callback) {
        this.callback = callback;
    }

    MatrixCallback<Void> getCallback() {
        return callback;
    }

    String toJson() {
        // A new Gson is made per call. Gson skips null fields by default, so an unset signature,
        // subDomain or payload is left out, while an unset seqId is written as 0.
        return new Gson().toJson(this);
    }
}

package galbetia.matrix.util;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;

/**
 * Hands a text reply on to a callback of another type: errors pass through, and success gives
 * {@link #convert}'s value, null unless a subclass reads one from the reply.
 */
public class DelegateCallback<T> implements MatrixCallback<String> {
    private final MatrixCallback<T> callback;

    public DelegateCallback(MatrixCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void success(String result) {
        callback.success(convert(result));
    }

    @Override
    public void error(MatrixError error) {
        callback.error(error);
    }

    protected T convert(String result) {
        return null;
    }
}

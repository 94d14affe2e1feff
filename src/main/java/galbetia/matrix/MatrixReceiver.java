/*
 * A single-method receiver that is handed each item as one typed value.
 */
package galbetia.matrix;

/**
 * 接收推送或搜索到的数据。
 */
public interface MatrixReceiver<T> {
    void onReceive(T data);
}

package galbetia.matrix;

/**
 * 异步调用的结果回调。每次调用只回调一次 success 或 error，通常在工作线程上。
 */
public interface MatrixCallback<T> {
    void success(T result);

    void error(MatrixError error);
}

/*
 * A single-method lookup, so a lambda or a map getter can implement it.
 */
package galbetia.matrix;

/**
 * 按键提供取值，键不存在时返回 null。
 */
public interface MatrixProvider<K, V> {
    V get(K key);
}

/*
 * Pairs an int message code with a content byte array, which is stored and returned without
 * copying.
 */
package galbetia.matrix;

/**
 * 发往设备或来自设备的消息：消息代码与内容。
 */
public class MatrixMessage {
    public final int code;
    protected final byte[] content;

    public MatrixMessage(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}

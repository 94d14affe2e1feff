/*
 * Builds and parses a framed device message: an 8-byte header (version, message id, code, option
 * count, combined length, CRC-16), then the encoded options, then the content. The CRC covers the
 * content only. The constructor computes it once, toBytes writes it, and fromBytes recomputes it
 * over the bytes left after the options, rejecting a mismatch with MatrixError. Option encodes
 * each entry as a 2-byte code, a 2-byte length and its data, for both directions.
 */
package galbetia.matrix;

import galbetia.matrix.util.Crc16Util;

import java.nio.ByteBuffer;

/**
 * 硬件消息结构，包含参数选项。
 * @hide
 */
public class DeviceMessage extends MatrixMessage {
    /**
     * 消息标识上限。
     */
    public final static int MAX_ID = 255;

    /**
     * 消息协议版本。
     */
    public final byte version;

    /**
     * 消息标识。
     */
    public final byte msgId;

    /**
     * 可选参数列表。
     */
    public final Option[] options;

    /**
     * 内容 CRC 检验。
     */
    private final int totalMsgCrc;

    /**
     * 创建请求消息。
     *
     * @param requestId 请求 ID
     * @param content 消息内容
     */
    public DeviceMessage(int requestId, byte[] content) {
        // A request has version 0, message id 0 and no options, and requestId travels as the code
        // byte.
        this((byte) 0, requestId, (byte) 0, null, content);
    }

    /**
     * 创建硬件消息。
     *
     * @param version 协议版本
     * @param code 消息代码
     * @param msgId 消息 ID
     * @param options 可选参数
     * @param content 消息内容
     */
    public DeviceMessage(byte version, int code, byte msgId, Option[] options, byte[] content) {
        super(code, content);
        this.version = version;
        this.msgId = msgId;
        this.options = options;
        // Null content gives CRC 0, and toBytes then writes an empty body with that 0.
        this.totalMsgCrc = content != null ? Crc16Util.GetCrc16(content, content.length) : 0;
    }

    /**
     * 将硬件消息序列化为字节数组，由消息头与消息内容拼接而成。
     *
     * @return 序列化结果
     */
    public byte[] toBytes() {
        byte[] bcontent = this.content != null ? this.content : new byte[0];
        byte[] bopt = Option.toBytes(this.options);
        int numOpts = this.options != null ? this.options.length : 0;
        // The fixed header is 8 bytes: four single bytes and two shorts.
        ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 1 + 1 + 2 + 2 + bopt.length + bcontent.length);
        buffer.put(this.version);
        buffer.put(this.msgId);
        // Only the low byte of code is written, so 300 goes out as 44 and fromBytes reads it back
        // as 44 (0..255).
        buffer.put((byte) this.code);
        buffer.put((byte) numOpts);
        // Holds options plus content, cut to 16 bits; fromBytes skips it rather than checking it.
        buffer.putShort((short) (bcontent.length + bopt.length));
        buffer.putShort((short) this.totalMsgCrc);
        buffer.put(bopt);
        buffer.put(bcontent);
        return buffer.array();
    }

    /**
     * 从字节数组反序列化硬件消息。
     *
     * @param bytes 序列化字节数组
     * @return 硬件消息
     * @throws MatrixError CRC 校验失败
     */
    public static DeviceMessage fromBytes(byte[] bytes) throws MatrixError {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte version = buffer.get();
        byte msgId = buffer.get();
        int code = buffer.get() & 0xFF;
        int optLen = buffer.get() & 0xFF;
        // 跳过总长度字段
        buffer.getShort();
        // Masked to unsigned so 0xFFFF compares as 65535, not -1.
        int crc16Value = buffer.getShort() & 0xFFFF;
        Option[] options = Option.fromBytes(buffer, optLen);
        // The content is whatever follows the options, so any trailing bytes count as content and
        // enter the CRC check.
        byte[] content = new byte[buffer.remaining()];
        buffer.get(content);
        if (Crc16Util.GetCrc16(content, content.length) != crc16Value) {
            throw new MatrixError(MatrixError.CODE_LOCAL, "Local message fail CRC check");
        }
        // The constructor recomputes the CRC from the parsed content, so it matches crc16Value
        // here.
        return new DeviceMessage(version, code, msgId, options, content);
    }

    /**
     * 参数选项，包含参数代码与数据。
     */
    public static class Option {
        /**
         * Two bytes of code plus two bytes of length.
         */
        public final static int SIZE_HEAD = 4;
        public final short code;
        public final byte[] bytes;

        public Option(short code, byte[] bytes) {
            this.code = code;
            this.bytes = bytes;
        }

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(Option.SIZE_HEAD + this.bytes.length);
            buffer.putShort(this.code);
            // Data longer than 65535 bytes has its length truncated, and fromBytes would then read
            // a different size.
            buffer.putShort((short) this.bytes.length);
            buffer.put(this.bytes);
            return buffer.array();
        }

        public static byte[] toBytes(Option[] options) {
            // Null gives no bytes and a count of 0; parsing that back yields an empty array, not
            // null.
            if (options == null) {
                return new byte[0];
            }

            int length = 0;
            for (Option option : options) {
                length += Option.SIZE_HEAD + option.bytes.length;
            }
            ByteBuffer buffer = ByteBuffer.allocate(length);
            for (Option option : options) {
                buffer.put(option.toBytes());
            }
            return buffer.array();
        }

        public static Option[] fromBytes(ByteBuffer buffer, int numOptions) {
            Option[] options = new Option[numOptions];
            for (int i = 0; i < options.length; i++) {
                short code = buffer.getShort();
                int length = buffer.getShort() & 0xFFFF;
                byte[] bytes = new byte[length];
                // A buffer shorter than the declared length makes ByteBuffer.get throw
                // BufferUnderflowException.
                buffer.get(bytes);
                options[i] = new Option(code, bytes);
            }
            return options;
        }
    }
}

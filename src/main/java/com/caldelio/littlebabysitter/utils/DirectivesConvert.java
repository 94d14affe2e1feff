/*
 * Converts between ints, hex strings, byte arrays and text, and converts dp to px and back using
 * the display density. Integer.toHexString yields lower case, so dec2Hex and decToHexOn2Byte
 * return lower-case digits, while byteToHexString uppercases its output. HexString2Bytes packs
 * each pair of characters through uniteBytes.
 */
package com.caldelio.littlebabysitter.utils;

import android.content.Context;

/**
 * 执行指令转换工具类
 */
public class DirectivesConvert {



    /**
     * 十进制转成十六进制
     */
    public static String dec2Hex(int a){
        // Only one-digit results are padded: 10 gives "0a", but 300 gives "12c", so a
        // two-character result needs a in 0–255.
        String str =Integer.toHexString(a);
        if (str.length() == 1) {
            str = "0"+str;
        }
        return str;
    }

    /**
     * 两个字节的十进制转十六进制
     */
    public static String decToHexOn2Byte(int a){
        // Values from 0 to 0xFFFF come out as four characters, e.g. 255 gives "00ff". Larger
        // values keep their extra digits.
        String str =Integer.toHexString(a);
        if (str.length() == 1) {
            str = "000"+str;
        }else if( str.length() == 2){
            str = "00"+str;
        }else if(str.length() == 3){
            str = "0"+str;
        }
        return str;
    }


    public static byte uniteBytes(byte src0, byte src1) {
        // Each input byte is read as a single hex digit through Byte.decode. For "3" and "A": 0x3
        // << 4 = 0x30, then 0x30 ^ 0x0A = 0x3A.
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        return (byte)(b0 ^ b1);
    }

    /**
     * 从16进制字符串转换为字节数组
     */
    public static byte[] HexString2Bytes(String src){
        if (src == null || src.length() == 0) {
            return null;
        }
        // Spaces are removed and letters uppercased before pairing. For an odd length, the last
        // character is left out of the loop. Null or empty input returns null.
        String string = src.replace(" ", "").toUpperCase();
        byte[] ret = new byte[string.length()/2];
        byte[] tmp = string.getBytes();
        for(int i=0; i < tmp.length / 2; i ++){
            ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
        }
        return ret;
    }

    /**
     * 将byte数组转换为16进制
     */
    public static String byteToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArray) {
            // Masking with 255 reads the byte as unsigned, so (byte) -1 gives "ff", which ends up
            // as "FF".
            String sTemp = Integer.toHexString(b & 255);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 根据分辨率从 dp转成 px
     */
    public static float dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // The result is returned as a float without truncation, e.g. 10dp at density 2.0 gives
        // 20.5.
        return (dipValue * scale + 0.5f);
    }

    /**
     * 根据分辨率从 px转成dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value, e.g. 31px at density 2.0
        // gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 中文转16进制
     */

    public static String string2Unicode (String s){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++){
            //查出每一个字符的编码   hex：十六进制
            String hex = decToHexOn2Byte(s.charAt(i));
            //将每一个字符通过拼接组装成十六的
            sb.append("\\u" + hex);
        }
        return sb.toString();
    }

    /**
     * 16进制转中文
     */
    public static String hexStringToString(String hexString) {
        int l = hexString.length() / 2;
        byte[] bytes = new byte[l];
        for (int i = 0; i < l; i++) {
            try {
                // A pair that fails to parse is logged and leaves that byte as 0. An odd trailing
                // character is dropped. If UTF-8 decoding throws, the original hex string is
                // returned unchanged.
                bytes[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xff);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        String str = hexString;
        try {
            str = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}

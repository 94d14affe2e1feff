/*
 * Checks DirectivesConvert's hex, number and text conversions with fixed inputs and their expected
 * outputs.
 */
package com.caldelio.littlebabysitter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DirectivesConvertTest {

    @Test
    public void hexStringAndBytesConvertBothWays() {
        // Spaces are skipped and lower-case digits are accepted, while byteToHexString writes
        // upper case. An empty string gives null, not an empty array.
        byte[] bytes = DirectivesConvert.HexString2Bytes("74 01 a5ff");
        assertArrayEquals(new byte[]{0x74, 0x01, (byte) 0xA5, (byte) 0xFF}, bytes);
        assertEquals("7401A5FF", DirectivesConvert.byteToHexString(bytes));
        assertNull(DirectivesConvert.HexString2Bytes(""));
    }

    @Test
    public void numbersArePaddedToOneOrTwoBytes() {
        // dec2Hex pads to two lower-case digits and decToHexOn2Byte pads to four: 255 gives "00ff"
        // and 4096 gives "1000".
        assertEquals("0a", DirectivesConvert.dec2Hex(10));
        assertEquals("00ff", DirectivesConvert.decToHexOn2Byte(255));
        assertEquals("1000", DirectivesConvert.decToHexOn2Byte(4096));
    }

    @Test
    public void hexOfUtf8TextDecodesToTheText() {
        // Six hex digits are three bytes per character here, two UTF-8 characters in all.
        assertEquals("客厅", DirectivesConvert.hexStringToString("e5aea2e58e85"));
    }

    @Test
    public void eachCharacterBecomesAFourDigitUnicodeEscape() {
        assertEquals("\\u0041\\u5ba2", DirectivesConvert.string2Unicode("A客"));
    }
}

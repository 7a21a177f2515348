/*
 * Unit tests of the project's URL-safe Base64 codec.
 */
package com.raltanix.jita;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
    @Test public void encodesWithTheUrlSafeAlphabetAndPadsAndDecodesBack() {
        byte[] data = {(byte) 0xfb, (byte) 0xff, 0x3e, 'a'};
        // 0xfb 0xff 0x3e split into the six-bit groups 62 63 60 62, so '-' and '_' stand in for
        // '+' and '/', and the lone 'a' pads to YQ==.
        assertEquals("-_8-YQ==", new String(Base64.encode(data)));
        assertArrayEquals(data, Base64.decode("-_8-YQ=="));
        assertEquals("YWI=", new String(Base64.encode(new byte[] {'a', 'b'})));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsACharacterOutsideTheAlphabet() {
        Base64.decode("ab+/");
    }
}

/*
 * Checks Md5Hasher.hash against the RFC 1321 test digests as lowercase 32-digit hex strings, for
 * inputs from the empty string to eighty digits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5HasherTest {

    @Test
    public void givesTheRfc1321Digests() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Hasher().hash(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", new Md5Hasher().hash("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Hasher().hash("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", new Md5Hasher().hash("message digest"));
        // Eighty characters span more than one 64-byte MD5 block, so padding and chaining across
        // blocks are covered.
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", new Md5Hasher().hash("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}

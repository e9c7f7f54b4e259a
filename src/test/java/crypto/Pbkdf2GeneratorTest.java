package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

public class Pbkdf2GeneratorTest {

    // RFC 6070 test vector 5: two HMAC-SHA1 blocks, the second cut to 5 bytes.
    @Test
    public void derivesTheRfc6070KeyWithHmacSha1() {
        byte[] salt = "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(StandardCharsets.US_ASCII);
        byte[] key = new Pbkdf2Generator(new Pbkdf2Params("HmacSHA1", null, salt, 4096))
                .deriveKey("passwordPASSWORDpassword".toCharArray(), 25, true);
        // %050x pads to 50 hex digits (25 bytes), since BigInteger drops leading zero bytes.
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", String.format("%050x", new BigInteger(1, key)));
    }

    // A non-ASCII password (UTF-8 encoded, as the JDK does) and a 40-byte key: two SHA-256 blocks, the second cut.
    @Test
    public void matchesTheJdkPbkdf2WithHmacSha256() throws Exception {
        // ä and ö are two bytes each in UTF-8, so an encoding of one byte per char would derive
        // another key.
        char[] password = "p\u00e4ssw\u00f6rd".toCharArray();
        byte[] salt = "NaCl-salt".getBytes(StandardCharsets.US_ASCII);
        // PBEKeySpec takes the key length in bits: 40 * 8 = 320 for a 40-byte key.
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password, salt, 1000, 40 * 8)).getEncoded();
        byte[] key = new Pbkdf2Generator(new Pbkdf2Params("HmacSHA256", null, salt, 1000), new HmacEngine("HmacSHA256"))
                .deriveKey(password, 40, true);
        assertArrayEquals(expected, key);
    }
}

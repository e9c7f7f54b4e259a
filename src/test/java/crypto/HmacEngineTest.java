package crypto;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HmacEngineTest {

    // Two appends of 3000 bytes: the second flushes the first (over the 4096-byte buffer), and
    // finishWithTail(10) leaves the last 10 buffered bytes out of the MAC, as its contract says.
    @Test
    public void bufferedInputGivesTheJdkMacLessTheTail() throws Exception {
        byte[] key = "key".getBytes("US-ASCII");
        byte[] data = new byte[6000];
        for (int i = 0; i < data.length; i++) {
            // Varied bytes, so a chunk that is dropped, repeated or misplaced changes the MAC.
            data[i] = (byte) (i * 31 + 7);
        }
        HmacEngine engine = new HmacEngine("HmacSHA256");
        engine.init(key);
        engine.append(data, 0, 3000);
        engine.append(data, 3000, 3000);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // 5990 = 6000 - 10: the JDK MAC over all but the tail must match the engine's result.
        assertArrayEquals(mac.doFinal(Arrays.copyOf(data, 5990)), engine.finishWithTail(10));
    }
}

/*
 * Derives a key from a password by PBKDF2: the password bytes key the PRF, which is an HmacEngine
 * built from the params' algorithm when none is supplied, and the salt and iteration count from
 * Pbkdf2Params drive the block computation. deriveKey is the entry point: it keys the PRF, then
 * deriveBlock fills as many MAC-sized blocks as the requested length needs through computeBlock
 * and trims the surplus.
 */
package crypto;

import net.lingala.zip4j.util.Zip4jUtil;

public class Pbkdf2Generator {
    private Pbkdf2Params params;
    private Prf prf;

    public Pbkdf2Generator(Pbkdf2Params params, Prf prf) {
        this.params = params;
        this.prf = prf;
    }

    private int blockCount(int sizeInBytes, int unitSize) {
        int remainder = 0;
        if (sizeInBytes % unitSize > 0) {
            remainder = 1;
        }
        return (sizeInBytes / unitSize) + remainder;
    }

    private void computeBlock(byte[] dest, int offset, Prf prf, byte[] secret, int iterations, int count) {
        int size = prf.getMacLength();
        byte[] buffer = new byte[size];
        byte[] stepInput = new byte[secret.length + 4];
        System.arraycopy(secret, 0, stepInput, 0, secret.length);
        writeInt(stepInput, secret.length, count);
        // Mac.doFinal resets to the keyed state, so each apply is a full MAC under the password
        // key; the first call hashes salt plus the big-endian block index, later calls hash the
        // previous output, and every output is XORed into the zeroed buffer.
        for (int i = 0; i < iterations; i++) {
            stepInput = prf.apply(stepInput);
            xorInto(buffer, stepInput);
        }
        System.arraycopy(buffer, 0, dest, offset, size);
    }

    private byte[] deriveBlock(Prf prf, byte[] secret, int iterations, int dkLen) {
        if (secret == null) {
            secret = new byte[0];
        }
        int blockSize = prf.getMacLength();
        // With dkLen 32 and a 20-byte MAC, blockCount is 2 (32/20 is 1, plus 1 for the remainder
        // 12), lastSize is 12, and the 40 computed bytes are cut to 32 below.
        int blockCount = blockCount(dkLen, blockSize);
        int lastSize = dkLen - ((blockCount - 1) * blockSize);
        byte[] dk = new byte[blockCount * blockSize];
        int offset = 0;
        for (int count = 1; count <= blockCount; count++) {
            computeBlock(dk, offset, prf, secret, iterations, count);
            offset += blockSize;
        }
        if (lastSize < blockSize) {
            byte[] tmp = new byte[dkLen];
            System.arraycopy(dk, 0, tmp, 0, dkLen);
            dk = tmp;
        }
        return dk;
    }

    private void initKey(byte[] secret) {
        if (this.prf == null) {
            this.prf = new HmacEngine(this.params.getMacAlgorithm());
        }
        this.prf.init(secret);
    }

    private void xorInto(byte[] b1, byte[] b2) {
        for (int i = 0; i < b1.length; i++) {
            b1[i] = (byte) (b1[i] ^ b2[i]);
        }
    }

    // Writes i as a big-endian 32-bit value.
    protected void writeInt(byte[] buffer, int offset, int i) {
        // Block indexes are positive, so the divisions give the same bytes as shifts; count 1
        // becomes 00 00 00 01.
        buffer[offset] = (byte) (i / 16777216);
        buffer[offset + 1] = (byte) (i / 65536);
        buffer[offset + 2] = (byte) (i / 256);
        buffer[offset + 3] = (byte) i;
    }

    public byte[] deriveKey(char[] password, int keySizeInBytes, boolean zeroed) {
        // Throws NullPointerException for a null password before any conversion or keying happens.
        password.getClass();
        byte[] secret = Zip4jUtil.convertCharArrayToByteArray(password, zeroed);
        initKey(secret);
        if (keySizeInBytes == 0) {
            keySizeInBytes = this.prf.getMacLength();
        }
        return deriveBlock(this.prf, this.params.getSalt(), this.params.getIterations(), keySizeInBytes);
    }

    public Pbkdf2Generator(Pbkdf2Params params) {
        this(params, null);
    }
}

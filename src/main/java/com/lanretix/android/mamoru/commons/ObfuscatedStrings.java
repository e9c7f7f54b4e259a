/*
 * Turns two stored byte arrays into strings on first request and caches them. The key comes from
 * the parts given to setKeyParts: Cipher interleaves their characters into a byte array, scramble
 * transforms that array and reverses it in place, and decrypt then maps each input byte against
 * it. setKeyParts must run once before either getter, and the shared static key is built only
 * once.
 */
package com.lanretix.android.mamoru.commons;

import java.nio.charset.StandardCharsets;

public abstract class ObfuscatedStrings {

    public static class Cipher {

        /**
         * Count of characters appended in the constructor; scramble and decrypt walk data up to
         * this length.
         */
        private static int length;

        /**
         * 暗号に用いるデータ
         */
        private static byte[] data;

        /**
         * キー断片の文字を列ごとに交互に並べてデータを作る
         */
        public Cipher() {

            // A second construction throws, which is why initCipher checks isReady first.
            if (data != null)
                throw new IllegalArgumentException();

            final String[] input = ObfuscatedStrings.getKeyParts().getParts();
            StringBuilder builder = new StringBuilder();

            int longest = 0;
            for (String item : input) {
                if (longest < item.length())
                    longest = item.length();
            }

            // Parts are read column by column, and a shorter part wraps around by i modulo its
            // length. For parts ab and xyz, longest is 3, so the result is axbyaz.
            for (int i = 0; i < longest; ++i) {

                for (String item : input) {
                    int index = i % item.length();
                    builder.append(item.substring(index, index + 1));
                }
            }

            data = builder.toString().getBytes();
            length = builder.length();
        }

        public static boolean isReady() {
            return data != null;
        }

        /**
         * output must be at least as long as input.
         */
        public static void decrypt(final byte[] input, final byte[] output) {
            int id = 0;
            for (int i = 0; i < input.length; ++i) {
                // Each byte uses a rolling key index: subtract the key byte counted from the end,
                // invert all bits, then add the key byte counted from the start, with byte
                // overflow wrapping. With a key length of 4, index 0 pairs data[3] with data[0],
                // index 1 pairs data[2] with data[1], and after index 3 the index wraps to 0.
                output[i] = (byte)(input[i] - data[length - id - 1]);
                output[i] = (byte)(output[i] ^ 0xff);
                output[i] = (byte)(output[i] + data[id]);
                if (++id >= length) {
                    id = 0;
                }
            }
        }

        public void scramble() {
            // 最初に各バイトから32を引いて反転する
            for (int i = 0; i < length; ++i) {
                // Byte arithmetic wraps, so 97 becomes 65, and 65 ^ 0xff gives 190, stored as -66.
                data[i] -= 32;
                data[i]= (byte)(data[i] ^ 0xff);
            }
            // 最後に逆順にする
            for (int i = 0; i < length / 2; ++i) {
                // Swapping stops at length / 2, so an odd middle byte stays in place.
                byte tmp = data[i];
                data[i] = data[length - i - 1];
                data[length - i - 1] = tmp;
            }
        }
    }


    private abstract static class EncodedStrings {
        public static byte[] encodedKeyA = new byte[] {0}; // placeholder
        public static byte[] encodedKeyB = new byte[] {0}; // placeholder
    }

    /**
     * Read by the Cipher constructor, so it must be set before the first decode.
     */
    private static ObfuscatedStrings.EncodedText keyParts;

    static ObfuscatedStrings.EncodedText getKeyParts() {
        return keyParts;
    }

    private abstract static class DecodedStrings {
        public static String decodedKeyA = null;
        public static String decodedKeyB = null;
    }

    /**
     * Synchronized on the class, as initCipher is, so concurrent first calls build the key and
     * decode once; later calls return the cached string.
     */
    public static synchronized String getDecodedKeyA() {
        if (DecodedStrings.decodedKeyA == null) {
            initCipher();
            // If toUtf8String returns null, the cache stays empty and the next call decodes again.
            DecodedStrings.decodedKeyA = decodeBytes(EncodedStrings.encodedKeyA);
        }
        return DecodedStrings.decodedKeyA;
    }

    public static synchronized String getDecodedKeyB() {
        if (DecodedStrings.decodedKeyB == null) {
            initCipher();
            DecodedStrings.decodedKeyB = decodeBytes(EncodedStrings.encodedKeyB);
        }
        return DecodedStrings.decodedKeyB;
    }

    private static String decodeBytes(byte[] bytes) {
        byte[] result = new byte[bytes.length];

        Cipher.decrypt(bytes, result);

        return ObfuscatedStrings.EncodedText.toUtf8String(result);
    }

    private static synchronized void initCipher() {
        if (Cipher.isReady()) {
            return;
        }

        Cipher cipher = new Cipher();
        // isReady is already true once the constructor returns, so construction and scramble must
        // stay together inside this synchronized method; decrypt expects the scrambled key.
        cipher.scramble();
    }

    public static void setKeyParts(ObfuscatedStrings.EncodedText parts) {
        // A second call throws, so the parts cannot be replaced once set.
        if (keyParts != null)
            throw new IllegalArgumentException();

        keyParts = parts;
    }

    public static class EncodedText {

        private final String[] parts;
        private final int hash;

        public EncodedText(String source) {
            // split takes a regex, so the dot is escaped. A source with no dot gives one part, and
            // split drops trailing empty parts.
            this.parts = source.split("\\.");
            this.hash = source.hashCode();
        }

        public static String toUtf8String(byte[] value) {

            try {
                return new String(value, StandardCharsets.UTF_8);
            } catch (Exception e) {

            }
            return null;
        }

        public String[] getParts() {
            return parts;
        }
    }

}

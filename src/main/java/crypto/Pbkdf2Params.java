/*
 * Holds the inputs Pbkdf2Generator reads: the MAC algorithm name, the salt and the iteration
 * count. A provider name and an optional extra array are stored as well, and the four-argument
 * constructor sets extra to null.
 */
package crypto;

public class Pbkdf2Params {
    protected String macAlgorithm;
    protected int iterations;
    protected byte[] salt;
    protected byte[] extra;
    protected String provider;

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public int getIterations() {
        return iterations;
    }

    public byte[] getSalt() {
        return salt;
    }


    public Pbkdf2Params(String macAlgorithm, String provider, byte[] salt, int iterations, byte[] extra) {
        this.macAlgorithm = macAlgorithm;
        this.provider = provider;
        this.salt = salt;
        this.iterations = iterations;
        this.extra = extra;
    }

    public Pbkdf2Params(String macAlgorithm, String provider, byte[] salt, int iterations) {
        this(macAlgorithm, provider, salt, iterations, null);
    }
}

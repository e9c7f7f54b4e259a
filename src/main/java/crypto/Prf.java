/*
 * Keyed function used by Pbkdf2Generator: init sets the key, apply produces each output.
 */
package crypto;

interface Prf {
    byte[] apply(byte[] data);

    int getMacLength();

    void init(byte[] key);
}

/*
 * Implements the RC4 stream cipher. setKey resets a 256-byte permutation and mixes the key into
 * it. transform XORs each source byte with the next keystream byte, advancing two indices kept
 * between calls. Encrypting and decrypting are the same call, and setKey must come first.
 */
package mobi.normerio.lib.secure;

public final class Rc4Cipher
{
    private static int MAX_SIZE = 256;

    private final byte[] state = new byte[MAX_SIZE];

    private int streamIndex = 0;
    private int sumIndex = 0;

    private void initState()
    {
        for (int i = 0; i < MAX_SIZE; ++i) {
            state[i] = (byte) i;
        }
    }

    private void swap(int i, int j)
    {
        final byte t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
    
    private void applyKey(byte[] key)
    {
       for (int i = 0, keyIndex = 0; i < MAX_SIZE; ++i) {
          // State and key bytes are signed, so 200 reads as -56; masking with 0xFF still gives the
          // correct sum mod 256. An empty key makes the modulo throw ArithmeticException.
          keyIndex = (keyIndex + state[i] + key[i % key.length]) & 0xFF;
          swap(i, keyIndex);
       }        
    }
    public void transform(byte[] src, int si,
                        byte[] dest, int di,
                        int len) {
        for (int i = si, n = si + len; i < n; ++i, ++di) {
            streamIndex = (streamIndex + 1) & 0xFF;
            sumIndex = (sumIndex + state[streamIndex]) & 0xFF;
            swap(streamIndex, sumIndex);
            // Same mask as above: for example 100 + (-56) = 44 equals (100 + 200) & 0xFF.
            int k = (state[streamIndex] + state[sumIndex]) & 0xFF;
            dest[di] = (byte) (state[k] ^ src[i]);
        }
    }    

    /**
     * Identical to transform.
     */
    public void crypt(byte[] src, int si,
                        byte[] dest, int di,
                        int len) {
      transform(src, si, dest, di, len);
    }
        
    public void setKey(byte[] key) {
        initState();
        applyKey(key);
    }        

}

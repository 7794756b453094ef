/*
 * Wraps an output stream so each byte written is XORed with the keystream of an Rc4Cipher keyed
 * once at construction, then passed on. The cipher keeps its position across writes, so a reader
 * needs the same key and the bytes in the same order to recover them.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.OutputStream;

public final class EncryptingOutputStream extends OutputStream {

  private OutputStream out;
  private Rc4Cipher cipher;
  /**
   * Reused by every write(int) call.
   */
  private byte[] singleByte = new byte[1];
  
  public EncryptingOutputStream(OutputStream out, byte[] key) {
    this.out = out;
    this.cipher = new Rc4Cipher();
    this.cipher.setKey(key);
  }
  
  @Override
  public void close() throws IOException {
    if (this.out != null) {
      this.out.close();
    }
    super.close();
  }
  
  @Override
  public void flush() throws IOException {
    this.out.flush();
  }
 
  
  @Override 
  public void write (int oneByte) throws IOException {
    singleByte[0] =  (byte) oneByte;
    write(singleByte);
  }
  
  @Override  
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }
  
  @Override
  public void write(byte[] buffer, int offset, int len) throws IOException {
    // A fresh buffer each call leaves the caller's array unchanged.
    byte[] encrypted = new byte[len];
    this.cipher.transform(buffer, offset, encrypted, 0, len);
    this.out.write(encrypted, 0, len);
  }

}

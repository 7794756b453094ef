/*
 * Lets a stream undo a byte substitution one int value or one byte at a time.
 */
package mobi.normerio.lib.net.transport;

/**
 * A byte-for-byte substitution: the inverse lookup undoes it.
 */
public interface ByteSubstitution {
    int inverseLookup(int i);

    byte decodeByte(byte b);
}

package lv.inbox.mailapp.util;

public class Arrays {

    /**
     * The first length bytes of the array, padded with zeros when length is longer.
     */
    public static byte[] copyOf(byte[] original, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, length));
        return copy;
    }
}

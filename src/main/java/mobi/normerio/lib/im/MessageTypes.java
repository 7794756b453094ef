package mobi.normerio.lib.im;

import mobi.normerio.lib.net.NetMessage;

/**
 * Utilities for working with message types.
 */
public final class MessageTypes {
    
    protected MessageTypes() {
        // Utility
    }

    /**
     * @param type the type to test
     * @return true if the type is 10 or 11
     */
    public static boolean isTypeTenOrEleven(final int type) {
        // Types 10 and 11 are treated as one group.
        return type == 10 || type == 11;
    }

    public static boolean isTypeTwenty(final int type) {
        return type == 20;
    }

    public static boolean isTypeThirty(final int type) {
        return type == 30;
    }

    /**
     * True for 20 or 30. Type 40 has its own separate test.
     */
    public static boolean isTypeTwentyOrThirty(final int type) {
        return isTypeTwenty(type) || isTypeThirty(type);
    }

    public static boolean isTypeForty(final int type) {
        return type == 40;
    }

    /**
     * True if the specified message can be classed as a ten or eleven
     * @param m the message to test
     * @return true if its a 10 or 11
     */
    public static boolean isTenOrEleven(final NetMessage m) {
        // The NetMessage forms only read m.getType() and pass it to the int tests.
        return isTypeTenOrEleven(m.getType());
    }

    public static boolean isTwentyOrThirty(final NetMessage m) {
        return isTypeTwentyOrThirty(m.getType());
    }

    public static boolean isFortyType(final NetMessage m) {
        return isTypeForty(m.getType());
    }
}

/*
 * Holds error-related resource IDs; error2 is assigned in the static block.
 */
package net.melvovel.res;

/**
 * 错误相关的资源ID
 */
public final class ErrorIds {
    public static final int error = 0x7f0c0003
            , error2
            ;

    static {
        error2 = 0x7f0c0004;
    }
}

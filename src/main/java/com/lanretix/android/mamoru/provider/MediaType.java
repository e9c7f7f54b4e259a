/*
 * Maps the integer file type codes 0 and 1 to the image and video constants and back again.
 */
package com.lanretix.android.mamoru.provider;

public enum MediaType {

    IMAGE(0),
    VIDEO(1);

    final int code;

    MediaType(final int code) {
        this.code = code;
    }

    /**
     * Any code other than 0 or 1, for example 2, throws IllegalArgumentException.
     */
    public static MediaType getType(final int value) {
        switch (value) {
            case 0:
                return IMAGE;
            case 1:
                return VIDEO;
        }
        throw new IllegalArgumentException();
    }

    public int getCode() {
        return code;
    }
}

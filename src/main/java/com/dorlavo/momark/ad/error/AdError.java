package com.dorlavo.momark.ad.error;

/**
 * A failure by its code: 40004 a download's IOException, 40006 a malformed URL, 40008 the picture
 * cache could not be written, 40009 its file was not found, 40015 no connection to the picture,
 * 40023 the picture read as nothing.
 */
public class AdError {
    private int code;

    /**
     * Any int is kept as given; the codes listed above are the ones this SDK uses.
     */
    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

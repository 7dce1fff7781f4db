package com.ads.sdk.core.util.codec;

/**
 * The hidden strings stay hidden: decode hands back its first argument as it is.
 */
public final class StringDecoder {

    public static String decode(String data, String key) {
        return data;
    }
}

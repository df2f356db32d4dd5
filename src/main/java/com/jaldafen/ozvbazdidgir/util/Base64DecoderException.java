/*
 * A checked exception that carries only a message string.
 */
package com.jaldafen.ozvbazdidgir.util;

@SuppressWarnings("serial")
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String s) {
        super(s);
    }
}

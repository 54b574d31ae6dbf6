/*
 * Encodes a string the way JavaScript's encodeURIComponent does, so the game can decode the
 * answers it is sent.
 */
package org.cocos2dx.javascript;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JsURIComponent {
    // JavaScript's encodeURIComponent: UTF-8, and only A-Z a-z 0-9 - _ . ! ~ * ' ( ) left as they are
    public static String encode(String text) {
        try {
            // URLEncoder writes a space as + and a literal + as %2B, so the first replace only
            // touches spaces. For example, "a b!" becomes "a+b%21", then "a%20b!".
            return URLEncoder.encode(text, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this line is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}

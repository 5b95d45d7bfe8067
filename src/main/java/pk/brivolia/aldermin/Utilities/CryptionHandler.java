package pk.brivolia.aldermin.Utilities;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Turns a typed password into the form the backend stores and compares: the lowercase hex
 * SHA-256 digest of its UTF-8 bytes. The same password always gives the same string.
 */
public class CryptionHandler {

    Context _context;

    public CryptionHandler(Context context) {
        _context = context;
    }

    public String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two zero-padded hex digits: 0x0a gives "0a". The 32-byte digest
            // always gives 64 characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always present on Android, so this normally never runs. A null
            // text also lands here, as a wrapped NullPointerException.
            throw new IllegalStateException(e);
        }
    }
}

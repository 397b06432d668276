// Stand-in for the hidden-string codec on the encoding side: it encodes nothing and returns the
// link as given.
package app.crypto;

public final class LinkEncryptor {
    public final String encrypt(String link, String key) {
        return link;
    }
}

// Stand-in for the hidden-string codec the game's strings are written with: it decodes nothing
// and returns the text as given.
package lib.codec;

public final class StringDecoder {
    public final String decode(String key, String text) {
        return text;
    }
}

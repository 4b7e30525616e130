/*
 * Stand-in for People (io.github.rockerhieu.emojicon.emoji, the emojicon library), not served on
 * the build's Maven repositories. Only the member the app calls: DATA, the people emoji, here the
 * Unicode "Emoticons" block U+1F600..U+1F64F.
 */
package io.github.rockerhieu.emojicon.emoji;

public class People {
    public static final Emojicon[] DATA = build(0x1F600, 0x1F64F);

    private static Emojicon[] build(int first, int last) {
        Emojicon[] data = new Emojicon[last - first + 1];
        for (int codePoint = first; codePoint <= last; codePoint++) {
            data[codePoint - first] = Emojicon.fromCodePoint(codePoint);
        }
        return data;
    }
}

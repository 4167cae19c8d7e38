package app.engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Simple string table loaded from a text resource. Supports line lookup and
 * word wrapping.
 */
public final class TextTable {
    public int lineCount;
    public String[] lines;

    /**
     * Reads a string table from a data input stream.
     */
    public TextTable(DataInputStream input) throws IOException {
        // Layout: unsigned 16-bit line count, one length byte per line, a 32-bit byte count, then
        // UTF-8 text. Lengths count characters of the decoded text, so each line holds at most
        // 255.
        this.lineCount = input.readUnsignedShort();
        // offsets[i] is the start of line i; lengths 3 and 5 give offsets 0, 3, 8.
        int[] offsets = new int[this.lineCount + 1];
        for (int idx = 1; idx <= this.lineCount; idx++) {
            offsets[idx] = offsets[(idx - 1)] + input.readUnsignedByte();
        }
        int totalBytes;
        byte[] rawBytes = new byte[totalBytes = input.readInt()];
        input.readFully(rawBytes, 0, totalBytes);
        String content = new String(rawBytes, 0, totalBytes, "UTF-8");
        this.lines = new String[this.lineCount];
        for (int idx = 0; idx < this.lineCount; idx++) {
            this.lines[idx] = content.substring(offsets[idx], offsets[(idx + 1)]);
        }
        System.gc();
    }

    public final void clear() {
        for (int idx = 0; idx < this.lineCount; idx++) {
            this.lines[idx] = null;
        }
        this.lines = null;
    }

    /**
     * Out-of-range indexes give an empty string rather than throwing.
     */
    public final String getLine(int index) {
        if ((index >= 0) && (index < this.lineCount)) {
            return this.lines[index];
        }
        return "";
    }

    /**
     * Wraps a string into mapping bytes for each line based on font width.
     * Element 0 holds the number of lines, the following elements the length
     * of each line.
     */
    public static byte[] wrapText(String text, int minParts, int maxParts) {
        // Lines start at 6 characters and grow until one more character would exceed 200 pixels in
        // the game font. Breaks fall at any character, not at spaces.
        int textLength = text.length();
        int lineLength = 6;
        int lineStart = 0;
        // Room for the count plus one entry per line, since each broken line holds at least 6
        // characters.
        byte[] buffer = new byte[textLength / 6 + 2];
        int lineCount = 0;
        while (textLength > lineStart + lineLength) {
            if (GameCanvas.font.substringWidth(text, lineStart, lineLength + 1) > 200) {
                lineStart += lineLength;
                lineCount++;
                buffer[lineCount] = (byte)lineLength;
                lineLength = 6;
                continue;
            }
            lineLength++;
        }
        // The remaining text always forms the last line; empty text yields one line of length 0.
        lineCount++;
        buffer[lineCount] = (byte)(textLength - lineStart);
        buffer[0] = (byte)lineCount;
        return buffer;
    }
}

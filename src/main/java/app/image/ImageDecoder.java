/*
 * Recolours an indexed PNG by rewriting RGB entries of its PLTE chunk in a private copy of the
 * bytes, then builds an Image from the result. The recolouring overloads copy the input, locate
 * the palette data with findPalette, overwrite 3-byte entries with setColor and pass the copy to
 * create, which recomputes the chunk's CRC before decoding. The CRC table is built lazily on first
 * use and shared by all calls.
 */
package app.image;

import javax.microedition.lcdui.Image;

/**
 * 变色解码：改写PNG的调色板（PLTE块）后再生成图片。
 */
public final class ImageDecoder {
    /**
     * Standard PNG CRC-32 lookup table for the reflected polynomial 0xEDB88320, null until crc
     * first runs.
     */
    private static int[] crcTable;

    public static Image decode(byte[] png) {
        return Image.createImage(png, 0, png.length);
    }

    // Every palette colour from index `from` on becomes `color`
    public static Image decode(byte[] png, int from, int color) {
        byte[] data = copy(png);
        int plte = findPalette(data);
        // The chunk's length field sits 8 bytes before its data, so length / 3 is the entry count
        // (for example, 48 bytes gives 16 entries); when plte is -1 the loop is skipped and the
        // image is decoded unchanged.
        for (int i = from; plte >= 0 && i < readInt(data, plte - 8) / 3; i++) {
            setColor(data, plte + i * 3, color);
        }
        return create(data, plte);
    }

    public static Image decode(byte[] png, int color) {
        return decode(png, 0, color);
    }

    // Palette colours equal to oldColors[i] become newColors[i]
    public static Image decode(byte[] png, int[] oldColors, int[] newColors) {
        byte[] data = copy(png);
        int plte = findPalette(data);
        for (int i = 0; plte >= 0 && i < readInt(data, plte - 8) / 3; i++) {
            int p = plte + i * 3;
            // Packs the entry as 0xRRGGBB to compare with oldColors; break means the first
            // matching pair wins.
            int rgb = (data[p] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | data[p + 2] & 0xFF;
            for (int j = 0; j < oldColors.length; j++) {
                if (rgb == oldColors[j]) {
                    setColor(data, p, newColors[j]);
                    break;
                }
            }
        }
        return create(data, plte);
    }

    private static byte[] copy(byte[] png) {
        byte[] data = new byte[png.length];
        System.arraycopy(png, 0, data, 0, png.length);
        return data;
    }

    // Offset of the PLTE chunk's data, or -1
    private static int findPalette(byte[] data) {
        // Skips the 8-byte PNG signature; each chunk has a 4-byte length, a 4-byte type, its data
        // and a 4-byte CRC, hence the step of length + 12.
        int pos = 8;
        while (pos + 8 <= data.length) {
            int length = readInt(data, pos);
            if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
                return pos + 8;
            }
            pos += length + 12;
        }
        return -1;
    }

    private static void setColor(byte[] data, int p, int color) {
        // Only the low 24 bits of color are written; the top byte is dropped.
        data[p] = (byte) (color >> 16);
        data[p + 1] = (byte) (color >> 8);
        data[p + 2] = (byte) color;
    }

    private static Image create(byte[] data, int plte) {
        if (plte >= 0) {
            int length = readInt(data, plte - 8);
            // The CRC covers the type and data, so it starts 4 bytes before the data; it is
            // written big-endian right after the data so the edited chunk still passes the PNG CRC
            // check.
            int crc = crc(data, plte - 4, length + 4);
            for (int i = 0; i < 4; i++) {
                data[plte + length + i] = (byte) (crc >> (24 - (i << 3)));
            }
        }
        return Image.createImage(data, 0, data.length);
    }

    private static int readInt(byte[] data, int p) {
        return (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | data[p + 3] & 0xFF;
    }

    private static int crc(byte[] data, int start, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = 0xFFFFFFFF;
        for (int i = start; i < start + length; i++) {
            c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}

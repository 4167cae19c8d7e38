/*
 * Reads a packed resource of image chunks from the classpath. Its header holds a bias byte, a
 * chunk count and one start offset per chunk, all stored with a bias added, and readHeader strips
 * that bias. Chunks are then served three ways: from a byte array preloaded at construction, as
 * decoded images kept in a small least-recently-used cache keyed by chunk index and palette, or as
 * a raw stream positioned by openStreamAt. Decoding either hands the bytes to the platform image
 * loader or recolors them through ImageDecoder with an entry of GameScreen2.colorSchemes.
 */
package app.image.bin;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.image.ImageDecoder;
import game.GameScreen2;

public final class BinImageArchive {
    private String resourceName;
    private int offsetCount = 0;
    /**
     * Number of leading chunks preloaded into data; chunks 0 to dataCount-1 lie fully in it, and
     * the readFrame methods return 0 for later indexes.
     */
    private int dataCount = 0;
    private byte[] data;
    private int[] offsets;
    public Image currentImage;
    private DataInputStream stream;
    /**
     * Bias from the first header byte; it was added to the count, i times to offset i, and to each
     * preloaded data byte.
     */
    private int offsetBias = 0;
    private short cacheSize = 0;
    private Image[] cachedImages;
    private short[] cachedIds;
    /**
     * Recency rank per slot: 0 is least recently used and cacheSize-1 most recent, and the ranks
     * stay a permutation of 0 to cacheSize-1.
     */
    private short[] cacheOrder;
    private byte[] cachedPalettes;

    /**
     * The resource stream stays open after the header and preloaded chunks are read, until
     * openStreamAt or closeStream replaces it. The cache arrays are allocated only when
     * preloadCount is positive as well as cacheSize.
     */
    public BinImageArchive(String name, int preloadCount, int cacheSize) throws IOException {
        this.resourceName = name;
        this.dataCount = preloadCount;
        this.cacheSize = (short) cacheSize;
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        readHeader();
    }

    /**
     * Loads every chunk: the last offset marks the end of the data. Unlike the preload path, the
     * bytes are kept as read, with no bias subtracted, and with dataCount at 0 the readFrame
     * methods return 0.
     */
    public BinImageArchive(String name) throws IOException {
        this.resourceName = name;
        this.dataCount = 0;
        this.cacheSize = 0;
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        readHeader();
        this.data = new byte[this.offsets[this.offsetCount - 1]];
        this.stream.readFully(this.data);
        this.stream.close();
    }

    // Returns the offset of image at index `index`
    public final int getOffset(int index) {
        return (index >= 0 && index < this.offsetCount) ? this.offsets[index] : -1;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void dispose() {
        System.out.println(new StringBuffer().append("dispose ").append(this.resourceName).toString());
        clearCache();
        this.data = null;
        this.offsets = null;
    }

    // Parses binary file and stores offsets in offsets.
    private void readHeader() throws IOException {
        // Read bin file header
        this.offsetBias = this.stream.readUnsignedByte();
        // The stored count has the bias added, so a bias of 5 and a stored 15 give 10 offsets.
        this.offsetCount = this.stream.readUnsignedShort() - this.offsetBias;
        // Allocate space for offsets
        this.offsets = new int[this.offsetCount];
        // Populate offsets (subtract bias from each)
        for (int i = 0; i < this.offsetCount; i++) {
            // With bias 5, a stored 115 at i = 3 becomes 100.
            this.offsets[i] = this.stream.readInt() - i * this.offsetBias;
        }
        // Without preloading, the stream is left just past the offset table and no cache is set
        // up.
        if (this.dataCount <= 0) return;
        // Read data and remove offsetBias
        this.data = new byte[this.offsets[this.dataCount]];
        this.stream.readFully(this.data);
        for (int i = 0; i < this.data.length; i++) {
            // The subtraction wraps within a byte: a stored 0x02 with bias 5 becomes 0xFD.
            this.data[i] = (byte) (this.data[i] - this.offsetBias);
        }

        if (this.cacheSize > 0) {
            this.cachedImages = new Image[this.cacheSize];
            this.cachedIds = new short[this.cacheSize];
            this.cacheOrder = new short[this.cacheSize];
            this.cachedPalettes = new byte[this.cacheSize];
            clearCache();
        }
    }

    public final DataInputStream openStreamAt(int index) throws IOException {
        // The returned stream belongs to the archive and is closed by the next openStreamAt or
        // closeStream.
        closeStream();
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(this.resourceName).toString()));
        // The header takes 3 bytes plus 4 per offset, so 10 offsets and a chunk offset of 200 give
        // a skip of 243 bytes. Bytes read from this stream have no bias removed.
        this.stream.skip((this.offsetCount << 2) + 3 + this.offsets[index]);
        return this.stream;
    }

    public final void closeStream() {
        try {
            this.stream.close();
        } catch (Exception e) {
        }
        this.stream = null;
    }

    public final void clearCache() {
        System.out.println(new StringBuffer().append("clear Img :").append(this.resourceName).toString());
        this.currentImage = null;
        // Ranks restart as 0, 1, 2 and so on, so slot 0 is filled by the first miss.
        for (short s = 0; s < this.cacheSize; s = (short) (s + 1)) {
            this.cachedIds[s] = -1;
            this.cacheOrder[s] = s;
            this.cachedPalettes[s] = -1;
            this.cachedImages[s] = null;
        }
    }

    public final Image getImage(int index, byte palette) {
        return getCachedImage(index, palette, 100);
    }

    public final Image getImageDefault(int index) {
        return getCachedImage(index, (byte) -1, 100);
    }

    /**
     * The alpha argument is not passed on, since decoding here always uses 100; with cacheSize 0
     * every call decodes afresh.
     */
    private Image getCachedImage(int index, byte palette, int alpha) {
        short slot;
        int decodeAlpha;
        int imageId;
        this.currentImage = null;
        if (this.cacheSize > 0) {
            short found = 0;
            decodeAlpha = 100;
            imageId = index;
            short s = 0;
            while (true) {
                // Running off the end leaves found equal to cacheSize, which marks a miss.
                if (s >= this.cacheSize) {
                    found = s;
                    break;
                } else if (this.cachedIds[s] == imageId && this.cachedPalettes[s] == palette) {
                    found = s;
                    break;
                } else {
                    s = (short) (s + 1);
                }
            }
            slot = found;
            // Not cached: decode into the least recently used slot
            if (found >= this.cacheSize) {
                short freeSlot = 0;
                for (short t = 0; t < this.cacheSize; t = (short) (t + 1)) {
                    if (this.cacheOrder[t] == 0) {
                        freeSlot = t;
                        break;
                    }
                }
                slot = freeSlot;
                // A failed decode stores null, and that null is then cached under this id and
                // palette.
                this.cachedImages[freeSlot] = decodeImage(imageId, palette, decodeAlpha);
                this.cachedIds[freeSlot] = (short) imageId;
                this.cachedPalettes[freeSlot] = palette;
            }
            // Mark the slot as most recently used
            short previousOrder = this.cacheOrder[slot];
            // The slot gets rank cacheSize, then every rank above its old one drops by one,
            // leaving it at cacheSize-1. With ranks [0,1,2] and a hit on slot 0, this gives
            // [3,1,2] and then [2,0,1], so slot 1 is replaced next.
            this.cacheOrder[slot] = this.cacheSize;
            for (short t = 0; t < this.cacheSize; t = (short) (t + 1)) {
                short[] order = this.cacheOrder;
                if (order[t] > previousOrder) {
                    order[t] = (short) (order[t] - 1);
                }
            }
            this.currentImage = this.cachedImages[slot];
            return this.currentImage;
        }
        this.currentImage = decodeImage(index, palette, 100);
        return this.currentImage;
    }

    private Image decodeImage(int index, byte palette, int alpha) {
        Image image = null;
        try {
            if (this.offsets == null) {
                System.out.println(new StringBuffer().append("offsetRawImage is null  i=").append(index).append("  ").append(this.resourceName).toString());
            }
            // An index past the offset table yields a blank 2x2 image instead of failing.
            if (index > this.offsets.length - 1) {
                System.out.println(new StringBuffer().append("offsetRawImage i=").append(index).append("  ").append(this.resourceName).toString());
                return Image.createImage(2, 2);
            }

            int start = this.offsets[index];
            // A chunk's length is the gap to the next offset, so a zero gap means an empty entry
            // and gives null.
            int length = this.offsets[index + 1] - this.offsets[index];
            if (length == 0) return null;
            // Palette 100 decodes without recoloring, other non-negative values select a
            // colorSchemes entry, and negative values go to the platform decoder.
            if (palette >= 0) {
                try {
                    byte[] bytes = new byte[length];
                    System.arraycopy(this.data, start, bytes, 0, length);
                    if (palette == 100) {
                        image = ImageDecoder.decode(bytes);
                    } else {

                        // Kinds 0 and 2 both recolor by the entry's index, kind 0 passing an extra
                        // 0 first; kind 1 uses its offsets and sizes, and any other kind leaves
                        // image null.
                        switch (GameScreen2.colorSchemes[palette].kind) {
        
                            case 0:
                                image = ImageDecoder.decode(bytes, 0, GameScreen2.colorSchemes[palette].index);
                                break;
                            case 1:
                                image = ImageDecoder.decode(bytes, GameScreen2.colorSchemes[palette].offsets, GameScreen2.colorSchemes[palette].sizes);
                                break;
                            case 2:
                                image = ImageDecoder.decode(bytes, GameScreen2.colorSchemes[palette].index);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Logs the resource and image id, then falls back to the same image without a
                    // palette, through the cache when one exists.
                    System.out.println(new StringBuffer().append("变色wrong!  bin文件：").append(this.resourceName).append("图片id:").append(index).toString());
                    return getImageDefault(index);
                }
            } else {
                image = Image.createImage(this.data, start, length);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return image;
        }
        if (alpha != 100) {
            image = null;
        }
        return image;
    }


    // Reads a byte of chunk 6; the argument is not used
    public final int readFrameFlag(int index) {
        int MAP_OBJ_FLAG_INDEX = 6;
        if (MAP_OBJ_FLAG_INDEX >= this.dataCount) {
            return 0;
        }
        // Bytes 16 to 19 of chunk 6 hold a big-endian int, and only its lowest byte is returned,
        // as 0 to 255.
        return this.data[this.offsets[MAP_OBJ_FLAG_INDEX] + 16 + 3] & 255;
    }

    // Reads the frame height, a big-endian int at byte 20 of the chunk
    public final int readFrameHeight(int index) {
        if (index >= this.dataCount) {
            return 0;
        }
        int lowByte = this.data[this.offsets[index] + 16 + 4 + 3] & 255;
        int secondByte = this.data[this.offsets[index] + 16 + 4 + 2] & 255;
        int thirdByte = this.data[this.offsets[index] + 16 + 4 + 1] & 255;
        // Bytes 00 00 01 2C give 300.
        return lowByte | (secondByte << 8) | (thirdByte << 16) | ((this.data[this.offsets[index] + 16 + 4 + 0] & 255) << 24);
    }

    // Reads the frame width, a big-endian int at byte 16 of the chunk
    public final int readFrameWidth(int index) {
        if (index >= this.dataCount) {
            return 0;
        }
        // Same layout as readFrameHeight, four bytes earlier; bytes 00 00 00 F0 give 240.
        int lowByte = this.data[this.offsets[index] + 16 + 3] & 255;
        int secondByte = this.data[this.offsets[index] + 16 + 2] & 255;
        int thirdByte = this.data[this.offsets[index] + 16 + 1] & 255;
        return lowByte | (secondByte << 8) | (thirdByte << 16) | ((this.data[this.offsets[index] + 16 + 0] & 255) << 24);
    }
}

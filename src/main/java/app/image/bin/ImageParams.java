/*
 * Holds one recoloring setting; each constructor sets kind to match what it fills: 1 for the
 * offsets and sizes arrays, 2 for index.
 */
package app.image.bin;

public final class ImageParams {
    public int index;
    public int kind = -1;
    public int[] offsets;
    public int[] sizes;

    public ImageParams(int[] offsets, int[] sizes) {
        this.kind = 1;
        this.offsets = offsets;
        this.sizes = sizes;
    }

    public ImageParams(int index) {
        this.kind = 2;
        this.index = index;
    }
}

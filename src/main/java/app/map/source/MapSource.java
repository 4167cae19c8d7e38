/*
 * Supplies resource archives by kind and index, and the base index for each kind's entries.
 */
package app.map.source;

import app.image.bin.BinImageArchive;

public interface MapSource {
    BinImageArchive openResource(int kind, int index);

    int getBaseIndex(int kind);
}

/*
 * Caches up to slotCount TileLayer objects decoded from a binary archive, keyed by layer id, and
 * draws whichever one selectLayer made current. selectLayer returns the current layer if its id
 * matches, otherwise a cached layer, otherwise decodes a new layer into the first empty slot. Once
 * every slot is full, slots are replaced in round-robin order. The draw methods and size getters
 * act only on the current layer; with none selected they do nothing, or return -1 for size and 0
 * for anchor.
 */
package app.tiles;

import app.image.bin.BinImageArchive;
import app.map.source.MapSource;

/**
 * A set of tile layers loaded from a binary resource. Manages caching of
 * layer data and provides drawing methods.
 */
public final class LayerSet {
    private MapSource binBank;
    private BinImageArchive binData;
    private TileLayer current;
    private TileLayer[] layers;
    /**
     * Number of cache slots, fixed by the constructor.
     */
    private int layerCount = 0;
    /**
     * Slot to replace next once all slots are full. It advances only on replacement and wraps to
     * 0.
     */
    private int nextSlot = 0;


   

    public LayerSet(MapSource bank, String binName, int slotCount) {
        try {
            this.binBank = bank;
            // Failures here are swallowed, which leaves binData null.
            this.binData = new BinImageArchive(binName);
            this.binData.closeStream();
        } catch (Exception ex) {
        }
        this.layerCount = slotCount;
        this.layers = new TileLayer[this.layerCount];
        this.current = null;
    }

    /**
     * Empties every slot and the current layer but keeps the array, so the set can refill through
     * selectLayer.
     */
    public final void releaseLayers() {
        if (this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                if (this.layers[i] != null) {
                    this.layers[i].clear();
                    this.layers[i] = null;
                }
            }
        }
        if (this.current != null) {
            this.current.clear();
            this.current = null;
        }
    }

    /**
     * After this the layers array is null, so selectLayer and dispose cannot be called again.
     */
    public final void dispose() {
        releaseLayers();
        this.layers = null;
        this.binData.clearCache();
        this.binData = null;
        this.binBank = null;
    }

    public final void drawCurrent(int x, int y, int mode) {
        if (this.current == null) {
            return;
        }
        this.current.drawEntries(x, y, mode);
    }

    

	public final void drawCurrentWithFlags(int x, int y, int anchor, int mode, int palette) {
        if (this.current == null) {
            System.out.println("simplegroup is null");
            return;
        }
        // A negative palette draws the layer without one.
        if (palette < 0) {
            try {
                this.current.drawEntries(x, y, mode);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // Uses the fixed anchor 20, TOP|LEFT, so drawEntriesWithFlags applies no anchor shift.
            this.current.drawEntriesWithFlags(x, y, 20, mode, palette);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getWidth() {
        if (this.current != null) {
            return this.current.width;
        }
        return -1;
    }

    public final int getHeight() {
        if (this.current != null) {
            return this.current.height;
        }
        return -1;
    }

    public final int getAnchorX() {
        if (this.current != null) {
            return this.current.anchorX;
        }
        return 0;
    }

    public final int getAnchorY() {
        if (this.current != null) {
            return this.current.anchorY;
        }
        return 0;
    }

    public final TileLayer selectLayer(int layerId) {
        // Fast path for asking again for the layer already selected.
        if ((this.current != null) && (this.current.layerId == layerId)) {
            return this.current;
        }
        for (int i = 0; i < this.layerCount; i++) {
            if ((this.layers[i] != null) && (this.layers[i].layerId == layerId)) {
                this.current = this.layers[i];
                return this.current;
            }
        }
        for (int i = 0; i < this.layerCount; i++) {
            if (this.layers[i] == null) {
                this.layers[i] = new TileLayer(this.binBank, layerId);
                // Decodes the layer from the archive bytes at that layer's offset.
                this.layers[i].read(this.binData.getData(), this.binData.getOffset(layerId));
                this.current = this.layers[i];
                return this.current;
            }
        }
        // All slots are in use: evict the oldest one in round-robin order
        this.current = null;
        // The replacement is decoded before the old occupant is cleared.
        this.current = new TileLayer(this.binBank, layerId);
        this.current.read(this.binData.getData(), this.binData.getOffset(layerId));
        this.layers[this.nextSlot].clear();
        this.layers[this.nextSlot] = null;
        this.layers[this.nextSlot] = this.current;
        // For example, with 3 slots holding layers 5, 7 and 9, asking for 11 replaces slot 0, and
        // then asking for 13 replaces slot 1.
        this.nextSlot += 1;
        this.nextSlot %= this.layerCount;
        return this.current;
    }
}

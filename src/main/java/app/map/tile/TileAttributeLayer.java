/*
 * Extends TileLayer with per-tile attributes for a map's main tile list, and reads two sparse
 * grids, overlay ids and slot ids, from their own archives. TileMap.load calls loadCells,
 * loadOverlay and loadSlots in that order. TileMap then reads the public arrays directly and
 * advances animTicks and tileStates while drawing. animateTiles passes each active, non-group tile
 * to the scene.
 */
package app.map.tile;

import java.io.DataInputStream;
import java.io.IOException;

import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import game.MapScene;

public final class TileAttributeLayer extends TileLayer {
    /**
     * Signed kind byte per tile, -1 when the tile has no kind; TileMap.drawAttributeTile reads
     * kinds 12 to 14 to pick a transform.
     */
    public int[] tileKinds;
    public int[] tileKindArgs;
    private int[] tileTimers;
    /**
     * Cleared by TileMap.disableTile; animateTiles skips inactive tiles.
     */
    public boolean[] tileActive;
    /**
     * One id per overlay grid cell, -1 where the file lists none.
     */
    public int[] overlayIds;
    private int overlayHeight;
    private int overlayWidth;
    private int overlayCount;
    /**
     * Slot id per cell, -1 when unset; slotEnabled gates these in TileMap.getSlotId.
     */
    public int[] slotIds;
    public boolean[] slotEnabled;
    private int slotCols;
    private int slotRows;
    public int slotCount;
    /**
     * Per-tile frame counters, cycled from 0 to 7 by TileMap.drawAttributeTile.
     */
    public int[] animTicks;
    /**
     * Per-tile drawing state, -1 after loading; TileMap.markTileState sets it to 3 or 4, and
     * drawAttributeTile switches on it.
     */
    public int[] tileStates;

    public TileAttributeLayer(MapSource source, MapScene viewport) {
        super(source, viewport);
    }

    /**
     * Clears the base fields through TileLayer.reset, which also drops source and viewport, so the
     * load methods cannot run on this object afterwards.
     */
    protected final void release() {
        super.reset();
        this.tileKinds = null;
        this.tileKindArgs = null;
        this.tileTimers = null;
        this.tileActive = null;
    }

    /**
     * Reads entry index of the kind 5 archive: a flag byte, and when the flag is positive, the
     * grid size followed by entryCount records of cell index, id and one skipped byte. Each cell
     * index must be below slotCols * slotRows, or the write throws. When the flag is zero or
     * negative, no arrays are built.
     */
    protected final void loadSlots(int index) throws IOException {
        BinImageArchive reader = this.source.openResource(5, 0);
        int i = 0;
        DataInputStream ds;
        if ((ds = reader.openStreamAt(index)).readByte() > 0) {
            this.slotCols = ds.readUnsignedShort();
            this.slotRows = ds.readUnsignedShort();
            this.slotCount = this.slotCols * this.slotRows;
            this.slotIds = new int[this.slotCount];
            this.slotEnabled = new boolean[this.slotCount];
            for (i = 0; i < this.slotIds.length; i++) {
                this.slotIds[i] = -1;
                this.slotEnabled[i] = true;
            }
            int entryCount = ds.readUnsignedShort();
            i = 0;
            while (i < entryCount) {
                // The parameter is reused to hold each record's cell index; the stream is already
                // open, so the original value is no longer needed.
                index = ds.readUnsignedShort();
                this.slotIds[index] = ds.readUnsignedShort();
                ds.readUnsignedByte();
                i++;
            }
        }
        ds.close();
        reader.closeStream();
    }

    /**
     * Uses the same layout as loadSlots, read from the kind 4 archive, but each record is a cell
     * index and a signed byte id with nothing after it.
     */
    protected final void loadOverlay(int index) throws IOException {
        BinImageArchive reader = this.source.openResource(4, 0);
        int i = 0;
        DataInputStream ds;
        if ((ds = reader.openStreamAt(index)).readByte() > 0) {
            this.overlayWidth = ds.readUnsignedShort();
            this.overlayHeight = ds.readUnsignedShort();
            this.overlayCount = this.overlayWidth * this.overlayHeight;
            this.overlayIds = new int[this.overlayCount];
            for (i = 0; i < this.overlayCount; i++) {
                this.overlayIds[i] = -1;
            }
            int entryCount = ds.readUnsignedShort();
            i = 0;
            while (i < entryCount) {
                index = ds.readUnsignedShort();
                this.overlayIds[index] = ds.readByte();
                i++;
            }
        }
        ds.close();
        reader.closeStream();
    }

    /**
     * Replaces TileLayer.loadCells with a record that carries a kind: code, frame set, kind, an
     * argument only when the kind is not -1, then x and y offsets. A record is therefore 8 bytes,
     * or 9 with an argument. This version reads no cell grid and has no catch, so a read error
     * reaches TileMap.load.
     */
    protected final void loadCells(int index) throws IOException {
        BinImageArchive reader = this.source.openResource(0, 0);
        int i = 0;
        DataInputStream ds = reader.openStreamAt(index);
        this.tileCount = ds.readUnsignedShort();
        System.out.println("length " + this.tileCount);
        this.pixelWidth = ds.readUnsignedShort();
        this.pixelHeight = ds.readUnsignedShort();
        this.backgroundColor = ds.readInt() & 0xffffff;
        this.tileCodes = new int[this.tileCount];
        this.tileSets = new int[this.tileCount];
        this.tileKinds = new int[this.tileCount];
        this.tileActive = new boolean[this.tileCount];
        this.tileTimers = new int[this.tileCount];
        this.tileKindArgs = new int[this.tileCount];
        this.animTicks = new int[this.tileCount];
        this.tileStates = new int[this.tileCount];
        this.offsetX = new int[this.tileCount];
        this.offsetY = new int[this.tileCount];
        for (i = 0; i < this.tileCount; i++) {
            this.tileCodes[i] = ds.readUnsignedShort();
            this.tileSets[i] = ds.readUnsignedByte();
            this.tileKinds[i] = ds.readByte();
            this.tileKindArgs[i] = -1;
            this.tileTimers[i] = 0;
            // the argument byte is only present for tiles with a kind
            if (this.tileKinds[i] != -1) {
                this.tileKindArgs[i] = ds.readByte();
            }
            this.offsetX[i] = ds.readShort();
            this.offsetY[i] = ds.readShort();
            this.tileActive[i] = true;
            this.animTicks[i] = 0;
            this.tileStates[i] = -1;
            this.viewport.redrawRow(i);
        }
        ds.close();
    }

    /**
     * Walks tiles from the last index to the first, so setCell receives them in reverse file
     * order. Group references and tiles cleared by disableTile are skipped.
     */
    public final void animateTiles(int originX, int originY) {
        int tile = this.tileCount - 1;
        while (tile >= 0) {
            // bit 15 marks a layer group reference, which is drawn elsewhere
            if ((this.tileCodes[tile] >> 15 & 1) != 1 && this.tileActive[tile]) {
                this.viewport.setCell(originX, originY, tile);
            }
            tile--;
        }
    }

    /**
     * These getters return the layer's own arrays, so writes through them change the layer.
     */
    public final int[] getOffsetX() {
        return this.offsetX;
    }

    public final int[] getOffsetY() {
        return this.offsetY;
    }

    public final int[] getTileSets() {
        return this.tileSets;
    }

    public final int[] getTileCodes() {
        return this.tileCodes;
    }
}

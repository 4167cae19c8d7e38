package app.map.tile;

import java.io.DataInputStream;
import java.io.IOException;

import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import game.MapScene;

public final class TileAttributeLayer extends TileLayer {
    public int[] tileKinds;
    public int[] tileKindArgs;
    private int[] tileTimers;
    public boolean[] tileActive;
    public int[] overlayIds;
    private int overlayHeight;
    private int overlayWidth;
    private int overlayCount;
    public int[] slotIds;
    public boolean[] slotEnabled;
    private int slotCols;
    private int slotRows;
    public int slotCount;
    public int[] animTicks;
    public int[] tileStates;

    public TileAttributeLayer(MapSource source, MapScene viewport) {
        super(source, viewport);
    }

    protected final void release() {
        super.reset();
        this.tileKinds = null;
        this.tileKindArgs = null;
        this.tileTimers = null;
        this.tileActive = null;
    }

    protected final void loadSlots(int i) throws IOException {
        BinImageArchive file = this.source.openResource(5, 0);
        BinImageArchive reader = file;
        int i2 = 0;
        int index = i;
        BinImageArchive archive = file;
        DataInputStream ds;
        byte readByte;
        if ((readByte = (ds = reader.openStreamAt(index)).readByte()) > 0) {
            this.slotCols = ds.readUnsignedShort();
            this.slotRows = ds.readUnsignedShort();
            this.slotCount = this.slotCols * this.slotRows;
            this.slotIds = new int[this.slotCount];
            this.slotEnabled = new boolean[this.slotCount];
            for (i2 = 0; i2 < this.slotIds.length; i2++) {
                this.slotIds[i2] = -1;
                this.slotEnabled[i2] = true;
            }
            int entryCount = ds.readUnsignedShort();
            i2 = 0;
            while (i2 < entryCount) {
                index = ds.readUnsignedShort();
                this.slotIds[index] = ds.readUnsignedShort();
                ds.readUnsignedByte();
                i2++;
            }
        }
        ds.close();
        reader.closeStream();
    }

    protected final void loadOverlay(int i) throws IOException {
        BinImageArchive file = this.source.openResource(4, 0);
        BinImageArchive reader = file;
        int i2 = 0;
        int index = i;
        BinImageArchive archive = file;
        DataInputStream ds;
        byte readByte;
        if ((readByte = (ds = reader.openStreamAt(index)).readByte()) > 0) {
            this.overlayWidth = ds.readUnsignedShort();
            this.overlayHeight = ds.readUnsignedShort();
            this.overlayCount = this.overlayWidth * this.overlayHeight;
            this.overlayIds = new int[this.overlayCount];
            for (i2 = 0; i2 < this.overlayCount; i2++) {
                this.overlayIds[i2] = -1;
            }
            int entryCount = ds.readUnsignedShort();
            i2 = 0;
            while (i2 < entryCount) {
                index = ds.readUnsignedShort();
                this.overlayIds[index] = ds.readByte();
                i2++;
            }
        }
        ds.close();
        reader.closeStream();
    }

    protected final void loadCells(int i) throws IOException {
        BinImageArchive file = this.source.openResource(0, 0);
        BinImageArchive archive = file;
        int i2 = 0;
        int index = i;
        BinImageArchive reader = file;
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
        for (i2 = 0; i2 < this.tileCount; i2++) {
            this.tileCodes[i2] = ds.readUnsignedShort();
            this.tileSets[i2] = ds.readUnsignedByte();
            this.tileKinds[i2] = ds.readByte();
            this.tileKindArgs[i2] = -1;
            this.tileTimers[i2] = 0;
            // the argument byte is only present for tiles with a kind
            if (this.tileKinds[i2] != -1) {
                this.tileKindArgs[i2] = ds.readByte();
            }
            this.offsetX[i2] = ds.readShort();
            this.offsetY[i2] = ds.readShort();
            this.tileActive[i2] = true;
            this.animTicks[i2] = 0;
            this.tileStates[i2] = -1;
            this.viewport.redrawRow(i2);
        }
        ds.close();
    }

    public final void animateTiles(int i, int i2) {
        int i3 = this.tileCount - 1;
        while (i3 >= 0) {
            // bit 15 marks a layer group reference, which is drawn elsewhere
            if ((this.tileCodes[i3] >> 15 & 1) != 1 && this.tileActive[i3]) {
                this.viewport.setCell(i, i2, i3);
            }
            i3--;
        }
    }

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

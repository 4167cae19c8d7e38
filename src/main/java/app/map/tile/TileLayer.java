/*
 * Holds one drawable map layer in two forms. One is a list of frames placed at pixel offsets,
 * which drawLayer draws straight to the screen. The other is a grid of fixed-size cells, which
 * drawCell draws one cell at a time into the scroll buffer. loadCells fills both from one stream
 * of the kind 0 archive, and each drawing call opens the frame set it needs from the kind 2
 * archive of the MapSource. reset drops all data together with the source and scene references, so
 * the object must not load or draw after it.
 */
package app.map.tile;

import java.io.DataInputStream;
import java.io.IOException;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import app.render.ImageRenderer;
import javax.microedition.lcdui.Graphics;
import game.MapScene;

public class TileLayer {
    protected int tileCount;
    protected int pixelWidth;
    protected int pixelHeight;
    protected int backgroundColor;
    protected int[] offsetX;
    protected int[] offsetY;
    protected int[] tileSets;
    protected int[] tileCodes;
    /**
     * Picture id per cell, taken from the low 12 bits of the stored code, or -1 for an empty cell.
     */
    private int[] cellTiles;
    /**
     * Top 4 bits of each cell code, used as the draw transform; 0 means the image is drawn as is.
     */
    private int[] cellFlips;
    /**
     * Frame-set number per cell, the entry opened in the kind 2 archive.
     */
    private int[] cellFrames;
    public int rowCount;
    public int columnCount;
    private int cellCount;
    public int cellWidth;
    public int cellHeight;
    /**
     * Last frame set opened; its currentImage holds the frame chosen by getImageDefault.
     */
    private BinImageArchive frameSet;
    protected MapSource source;
    protected MapScene viewport;
    /**
     * Holds GameCanvas.graphics while drawCell temporarily replaces it.
     */
    private Graphics savedGraphics;

    protected TileLayer(MapSource source, MapScene viewport) {
        this.source = source;
        this.viewport = viewport;
    }

    protected final void reset() {
        this.tileCount = 0;
        this.pixelWidth = 0;
        this.pixelHeight = 0;
        this.backgroundColor = 0;
        this.rowCount = 0;
        this.columnCount = 0;
        this.cellCount = 0;
        this.tileCodes = null;
        this.tileSets = null;
        this.offsetX = null;
        this.offsetY = null;
        this.cellTiles = null;
        this.cellFlips = null;
        this.cellFrames = null;
        this.source = null;
        this.viewport = null;
    }

    /**
     * (x, y) is the layer's map position, and the whole layer is skipped when its box is out of
     * view. Tiles are drawn from last to first, each only when its frame exists and its own box is
     * in view. The clip is then set back to the map rectangle given by originX, originY, mapWidth
     * and mapHeight.
     */
    public final void drawLayer(int x, int y, int originX, int originY, int mapWidth, int mapHeight) {
        if (this.viewport.isInView(x, y, this.pixelWidth, this.pixelHeight)) {
            GameCanvas.graphics.setClip(this.viewport.screenX(x), this.viewport.screenY(y), this.pixelWidth, this.pixelHeight);
            int i = 0;
            for (i = this.tileCount - 1; i >= 0; i--) {
                // low 10 bits select the frame, bits 12-14 hold the transform
                int code = this.tileCodes[i] & 0x3ff;
                this.frameSet = this.source.openResource(2, this.tileSets[i]);
                this.frameSet.getImageDefault(code);
                if (this.frameSet.currentImage != null && this.viewport.isInView(x + this.offsetX[i], y + this.offsetY[i], this.frameSet.currentImage.getWidth(), this.frameSet.currentImage.getHeight())) {
                    // Bits 12 to 14 of the code give the transform passed to GameCanvas.drawImage.
                    GameCanvas.drawImage(this.frameSet.currentImage, this.viewport.screenX(x + this.offsetX[i]), this.viewport.screenY(y + this.offsetY[i]), this.tileCodes[i] >> 12 & 7);
                }
            }
            GameCanvas.graphics.setClip(this.viewport.screenX(originX), this.viewport.screenY(originY), mapWidth, mapHeight);
        }
    }

    /**
     * Draws cell tileIndex at (x, y) in g. Indexes outside 0 to cellCount - 1 and empty cells draw
     * nothing, which is how the -1 that TileMap.drawLayers passes for positions off this layer is
     * handled. GameCanvas.graphics points at g during the call and is restored both after drawing
     * and when no image is found.
     */
    public final void drawCell(Graphics g, int x, int y, int tileIndex) {
        if (tileIndex >= 0 && tileIndex < this.cellCount) {
            if (this.cellTiles[tileIndex] < 0) {
                return;
            }
            this.savedGraphics = GameCanvas.graphics;
            GameCanvas.graphics = g;
            this.frameSet = this.source.openResource(2, this.cellFrames[tileIndex]);
            this.frameSet.getImageDefault(this.cellTiles[tileIndex]);
            if (this.frameSet.currentImage == null) {
                System.out.println("cell is null! cellPicID==" + this.cellTiles[tileIndex]);
                GameCanvas.graphics = this.savedGraphics;
                return;
            }
            // Untransformed cells are drawn on g directly with the top-left anchor; all others go
            // through GameCanvas.drawImage with their transform.
            if (this.cellFlips[tileIndex] == 0) {
                if (GameCanvas.graphics == null) {
                    System.out.println("g is null");
                }
                GameCanvas.graphics.drawImage(this.frameSet.currentImage, x, y, 20);
            } else {
                GameCanvas.drawImage(this.frameSet.currentImage, x, y, this.cellFlips[tileIndex]);
            }
            GameCanvas.graphics = this.savedGraphics;
        }
    }

    /**
     * Stream layout: tile count, width, height and a 4-byte color, then per tile a code, frame set
     * and x, y offsets, then a group count. When the group count is positive, a layout type and
     * the cell width and height follow. On any failure the counts are zeroed and an IOException
     * carrying the stream index is thrown.
     */
    protected void loadCells(int index) throws IOException {
        try {
            BinImageArchive reader = this.source.openResource(0, 0);
            System.out.println("index==" + index);
            int i = 0;
            DataInputStream ds = reader.openStreamAt(index);
            this.tileCount = ds.readUnsignedShort();
            this.pixelWidth = ds.readUnsignedShort();
            this.pixelHeight = ds.readUnsignedShort();
            // Only the low 24 bits, the RGB part, are kept as the background color.
            this.backgroundColor = ds.readInt() & 0xffffff;
            this.tileCodes = new int[this.tileCount];
            this.tileSets = new int[this.tileCount];
            this.offsetX = new int[this.tileCount];
            this.offsetY = new int[this.tileCount];
            for (i = 0; i < this.tileCount; i++) {
                this.tileCodes[i] = ds.readUnsignedShort();
                this.tileSets[i] = ds.readUnsignedByte();
                this.offsetX[i] = ds.readShort();
                this.offsetY[i] = ds.readShort();
            }
            int mapGroupNum = ds.readUnsignedShort();
            int type = 0;
            this.cellWidth = 0;
            this.cellHeight = 0;
            this.columnCount = 0;
            this.rowCount = 0;
            if (mapGroupNum > 0) {
                type = ds.readByte();
                this.cellWidth = ds.readUnsignedByte();
                this.cellHeight = ds.readUnsignedByte();
                System.out.println("CellH = " + this.cellHeight);
                System.out.println("type = " + type);
                // Columns and rows round up so that a partial cell at the edge is kept. A 100 px
                // wide layer with 24 px cells gives 100 / 24 = 4, plus 1 for the remainder of 4,
                // so 5 columns.
                this.columnCount = this.pixelWidth / this.cellWidth;
                if (this.pixelWidth % this.cellWidth != 0) {
                    this.columnCount += 1;
                }
                this.rowCount = this.pixelHeight / this.cellHeight;
                if (this.pixelHeight % this.cellHeight != 0) {
                    this.rowCount += 1;
                }
            }
            // With no groups, type stays 0 and the grid is empty, so the sparse loop below reads
            // nothing.
            this.cellCount = this.columnCount * this.rowCount;
            this.cellTiles = new int[this.cellCount];
            this.cellFrames = new int[this.cellCount];
            this.cellFlips = new int[this.cellCount];
            for (i = 0; i < this.cellCount; i++) {
                this.cellTiles[i] = -1;
            }
            if (type == 0) {
                // sparse layout: only the filled cells are listed
                for (i = 0; i < mapGroupNum; i++) {
                    int cell = ds.readUnsignedShort();
                    this.cellTiles[cell] = ds.readUnsignedShort();
                    // Each code packs a transform in its top 4 bits and a picture id in its low 12
                    // bits.
                    this.cellFlips[cell] = (this.cellTiles[cell] >> 12) & 0xf;
                    this.cellTiles[cell] = this.cellTiles[cell] & 0xfff;
                    this.cellFrames[cell] = ds.readUnsignedByte();
                }
            } else {
                // dense layout: every cell is stored, 65535 marks an empty one
                for (i = 0; i < this.cellCount; i++) {
                    this.cellTiles[i] = ds.readUnsignedShort();
                    // No frame-set byte follows an empty cell, so the frame-set read must stay
                    // inside the else branch for the stream to stay aligned.
                    if (this.cellTiles[i] == 65535) {
                        this.cellTiles[i] = -1;
                    } else {
                        this.cellFlips[i] = (this.cellTiles[i] >> 12) & 0xf;
                        this.cellTiles[i] = this.cellTiles[i] & 0xfff;
                        this.cellFrames[i] = ds.readUnsignedByte();
                    }
                }
            }
            ds.close();
            reader.closeStream();
        } catch (Exception e) {
            e.printStackTrace();
            this.tileCount = 0;
            this.cellCount = 0;
            throw new IOException(new StringBuffer().append(e.getMessage()).append(" index:").append(index).toString());
        }
    }
}

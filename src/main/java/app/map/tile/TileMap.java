/*
 * Loads a map and draws it through three parts: a TileAttributeLayer with the main tile list and
 * per-tile attributes, one TileLayer for each group reference in that list, and a ScrollBuffer
 * that caches the group layers' cell art around the viewport. load builds these in a fixed order:
 * collectVisibleLayers needs the attribute tiles, createLayers needs the collected indices, and
 * the ScrollBuffer reads tileRows and tileColumns through getGridInfo. Each frame, draw paints the
 * buffer, then each group layer's frame list, and then passes the attribute tiles to the scene.
 * Camera and viewport geometry come from the MapScene.
 */
package app.map.tile;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import app.render.ImageRenderer;
import javax.microedition.lcdui.Graphics;
import game.MapScene;
import app.sprite.Unit;

public final class TileMap {
    /**
     * Group layers, in the order their references appear in the attribute tile list.
     */
    private TileLayer[] layers;
    public TileAttributeLayer attributeLayer;
    private ScrollBuffer view;
    private MapSource source;
    private MapScene viewport;
    public int mapWidth;
    public int mapHeight;
    private int layerCount;
    private int backgroundColor;
    /**
     * Map-pixel offset of each group layer, copied from the offsets of its reference tile.
     */
    private int[] layerOffsetX;
    private int[] layerOffsetY;
    /**
     * Layer number for each group, the low 12 bits of its reference code, added to the kind 0 base
     * index when loading.
     */
    private int[] layerIndices;
    /**
     * Map tile size in pixels, used by the ScrollBuffer grid and cellIndexAt; separate from each
     * layer's own cellWidth and cellHeight.
     */
    public int tileWidth = 24;
    public int tileHeight = 24;
    public int tileRows;
    public int tileColumns;
    private BinImageArchive frameSet;

    public TileMap(MapSource source, MapScene viewport) {
        this.source = source;
        this.viewport = viewport;
    }

    /**
     * Replaces any loaded map. Cells and overlay use index added to the base indices of kinds 3
     * and 1, while slots use index + 67 directly. A failure in these three loads is printed, and
     * loading goes on with whatever was read. Afterwards the buffer holds only background until
     * refresh draws the tiles.
     */
    public final void load(int index) {
        try {
            this.releaseLayers();
            this.attributeLayer = new TileAttributeLayer(this.source, this.viewport);
            this.attributeLayer.loadCells(this.source.getBaseIndex(3) + index);
            this.attributeLayer.loadOverlay(this.source.getBaseIndex(1) + index);
            this.attributeLayer.loadSlots(index + 67);
        } catch (Exception e) {
            System.out.println(e);
        }
        collectVisibleLayers();
        createLayers();
        // Tile counts round up: a 250 px wide map with 24 px tiles gives 10 columns, plus 1 for
        // the 10 px remainder.
        tileColumns = mapWidth / tileWidth;
        tileRows = mapHeight / tileHeight;
        if (mapWidth % tileWidth != 0) {
            tileColumns += 1;
        }
        if (mapHeight % tileHeight != 0) {
            tileRows += 1;
        }
        this.view = new ScrollBuffer(this);
        // The buffer is two tiles larger than the viewport in each direction; a 240 by 320 view
        // would give 12 columns and 15 rows of 24 px.
        this.view.init((viewport.getViewHeight() / tileHeight) + 2, (viewport.getViewWidth() / tileWidth) + 2);
    }

    /**
     * Resets every group layer, releases the attribute layer and drops the buffer's image. The
     * view field itself is kept until load replaces it.
     */
    private void releaseLayers() {
        this.layerOffsetX = null;
        this.layerOffsetY = null;
        this.layerIndices = null;
        if (this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                if (this.layers[i] != null) {
                    this.layers[i].reset();
                    this.layers[i] = null;
                }
            }
            this.layers = null;
        }
        if (attributeLayer != null) {
            attributeLayer.release();
            attributeLayer = null;
        }
        if (this.view != null) {
            this.view.release();
        }
    }

    public final void release() {
        releaseLayers();
        this.source = null;
        this.viewport = null;
    }

    /**
     * Makes two passes over the attribute tiles. The first counts group references so the arrays
     * can be sized, and the second fills them in the same order. Map size and background color are
     * also taken from the attribute layer here.
     */
    private void collectVisibleLayers() {
        int i;
        int n = 0;
        // tiles with bit 15 set refer to separate layer groups
        for (i = 0; i < attributeLayer.tileCount; i++) {
            if ((attributeLayer.tileCodes[i] >> 15 & 1) > 0) {
                n++;
            }
        }
        this.layerCount = n;
        this.mapWidth = attributeLayer.pixelWidth;
        this.mapHeight = attributeLayer.pixelHeight;
        this.backgroundColor = attributeLayer.backgroundColor;
        this.layerIndices = new int[this.layerCount];
        this.layerOffsetX = new int[this.layerCount];
        this.layerOffsetY = new int[this.layerCount];
        n = 0;
        for (i = 0; i < attributeLayer.tileCount; i++) {
            if ((attributeLayer.tileCodes[i] >> 15 & 1) > 0) {
                this.layerIndices[n] = attributeLayer.tileCodes[i] & 0xfff;
                this.layerOffsetX[n] = attributeLayer.offsetX[i];
                this.layerOffsetY[n] = attributeLayer.offsetY[i];
                n++;
            }
        }
    }

    /**
     * A layer that fails to load stays in the array; TileLayer.loadCells has already zeroed its
     * tile and cell counts.
     */
    private void createLayers() {
        this.layers = new TileLayer[this.layerCount];
        for (int i = 0; i < this.layerCount; i++) {
            this.layers[i] = new TileLayer(this.source, this.viewport);
            try {
                this.layers[i].loadCells(source.getBaseIndex(0) + this.layerIndices[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions from painting the buffer are discarded, so the layers and attribute tiles are
     * still drawn. Layers are drawn from last to first, and each is skipped when its box at its
     * offset is out of view.
     */
    public final void draw(int originX, int originY) {
        try {
            this.view.paint(GameCanvas.graphics, originX, originY);
        } catch (Exception e) {
        }
        for (int i = this.layerCount - 1; i >= 0; i--) {
            if (this.viewport.isInView(originX + this.layerOffsetX[i], originY + this.layerOffsetY[i], this.layers[i].pixelWidth, this.layers[i].pixelHeight)) {
                this.layers[i].drawLayer(originX + this.layerOffsetX[i], originY + this.layerOffsetY[i], originX, originY, this.mapWidth, this.mapHeight);
            }
        }

        attributeLayer.animateTiles(originX, originY);
    }

    /**
     * Called by ScrollBuffer for one map tile: each layer maps the tile's position into its own
     * cell grid and draws that cell at (x, y) in g. Tile 27 with 10 columns is row 2, column 7; a
     * layer offset 48 px right gives layerX = 7 * 24 - 48 = 120, which is cell column 5 with 24 px
     * cells. Positions before the layer's origin or past its grid pass -1. Layers are drawn from
     * last to first, so layer 0 ends up on top.
     */
    public final void drawLayers(Graphics g, int x, int y, int tile) {
        for (int i = this.layerCount - 1; i >= 0; i--) {
            int row = tile / this.tileColumns;
            int col = tile % this.tileColumns;
            TileLayer tileLayer = this.layers[i];
            // position of the map tile inside this layer's own cell grid
            int layerX = col * this.tileWidth - this.layerOffsetX[i];
            int layerY = row * this.tileHeight - this.layerOffsetY[i];
            int cellRow = layerY / tileLayer.cellHeight;
            int cellCol = layerX / tileLayer.cellWidth;
            tileLayer.drawCell(g, x, y, layerY >= 0 && cellRow < tileLayer.rowCount && layerX >= 0 && cellCol < tileLayer.columnCount ? cellRow * tileLayer.columnCount + cellCol : -1);
        }
    }

    /**
     * Draws one attribute tile relative to the map origin, clipped to the map, and leaves the clip
     * at the full 240 by 320 screen. Tiles from frame set 3 are skipped. The frame's width and
     * height are read only to test visibility.
     */
    public final void drawAttributeTile(int originX, int originY, int tile) {
        if (this.attributeLayer == null || this.attributeLayer.tileCodes == null) {
            return;
        }
        if (this.attributeLayer.tileSets[tile] != 3) {
            GameCanvas.graphics.setClip(this.viewport.screenX(originX), this.viewport.screenY(originY), this.mapWidth, this.mapHeight);
            int i = this.attributeLayer.tileCodes[tile] & 0x3ff;
            this.frameSet = source.openResource(2, this.attributeLayer.tileSets[tile]);
            int x = 0;
            int y = 0;
            int frameWidth = this.frameSet.readFrameWidth(i);
            int frameHeight = this.frameSet.readFrameHeight(i);
            int index;
            if (this.viewport.isInView(originX + this.attributeLayer.offsetX[tile], originY + this.attributeLayer.offsetY[tile], frameWidth, frameHeight)) {
                // States 1 and 2 and the default case, which includes -1, draw the tile's frame
                // with its transform; states 3 and 4 draw animations that advance animTicks.
                switch (this.attributeLayer.tileStates[tile]) {
                    case 1:
                        this.frameSet.getImageDefault(i);
                        GameCanvas.drawImage(this.frameSet.currentImage, this.viewport.screenX(originX + this.attributeLayer.offsetX[tile]), this.viewport.screenY(originY + this.attributeLayer.offsetY[tile]), this.attributeLayer.tileCodes[tile] >> 12 & 7);
                        break;
                    case 2:
                        this.frameSet.getImageDefault(i);
                        GameCanvas.drawImage(this.frameSet.currentImage, this.viewport.screenX(originX + this.attributeLayer.offsetX[tile]), this.viewport.screenY(originY + this.attributeLayer.offsetY[tile]), this.attributeLayer.tileCodes[tile] >> 12 & 7);
                        break;
                    case 3:
                        if (Unit.cache != null) {
                            // Ticks run from 0 to 7 and advance once per call, so the cache layer
                            // steps through 250 to 253, each held for two calls. At tick 7 the
                            // increment gives 8, and since 8 / 2 = 4 > 3, it wraps to 0.
                            Unit.cache.selectLayer(250 + this.attributeLayer.animTicks[tile] / 2);
                            Unit.cache.drawCurrent(this.viewport.screenX(originX + this.attributeLayer.offsetX[tile]) - Unit.cache.getAnchorX() + 11, this.viewport.screenY(originY + this.attributeLayer.offsetY[tile]) - Unit.cache.getAnchorY() + 26, 0);
                        }
                        this.attributeLayer.animTicks[tile] = this.attributeLayer.animTicks[tile] + 1;
                        if (this.attributeLayer.animTicks[tile] / 2 > 3) {
                            this.attributeLayer.animTicks[tile] = 0;
                        }
                        break;
                    case 4:
                        index = 0;
                        // Kinds 12, 13 and 14 pick transforms 3, 6 and 5 for the shared image; any
                        // other kind uses 0.
                        switch (this.attributeLayer.tileKinds[tile]) {
                            case 12:
                                index = 3;
                                break;
                            case 13:
                                index = 6;
                                break;
                            case 14:
                                index = 5;
                                break;
                        }
                        MapScene.miscMap.getImageDefault(10);
                        // Odd ticks shift the image one pixel to the right.
                        GameCanvas.drawImage(MapScene.miscMap.currentImage, this.viewport.screenX(originX + this.attributeLayer.offsetX[tile] + (this.attributeLayer.animTicks[tile] % 2 == 1 ? 1 : 0)), this.viewport.screenY(originY + this.attributeLayer.offsetY[tile]), index);
                        this.attributeLayer.animTicks[tile] = this.attributeLayer.animTicks[tile] + 1;
                        if (this.attributeLayer.animTicks[tile] / 2 > 3) {
                            this.attributeLayer.animTicks[tile] = 0;
                        }
                        break;
                    default:
                        this.frameSet.getImageDefault(i);
                        GameCanvas.drawImage(this.frameSet.currentImage, this.viewport.screenX(originX + this.attributeLayer.offsetX[tile]), this.viewport.screenY(originY + this.attributeLayer.offsetY[tile]), this.attributeLayer.tileCodes[tile] >> 12 & 7);
                        break;
                }
            }
            GameCanvas.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Group references are left alone. A tile from frame set 4 gets state 3 for frame 0 and state
     * 4 for frame 10, and any other tile keeps its state.
     */
    public final void markTileState(int tile) {
        if ((this.attributeLayer.tileCodes[tile] >> 15 & 1) != 1) {
            if (this.attributeLayer.tileSets[tile] == 4 && (this.attributeLayer.tileCodes[tile] & 0x3ff) == 0) {
                this.attributeLayer.tileStates[tile] = 3;
            }
            if (this.attributeLayer.tileSets[tile] == 4 && (this.attributeLayer.tileCodes[tile] & 0x3ff) == 10) {
                this.attributeLayer.tileStates[tile] = 4;
            }
        }
    }

    /**
     * There is no bounds or null check here, so the tile must be a valid overlay cell index.
     */
    public final int getOverlayId(int tile) {
        return this.attributeLayer.overlayIds[tile];
    }

    /**
     * Returns -1 outside the slot grid or for a disabled slot. load always creates a new attribute
     * layer, so with no slot data slotCount is 0 and every tile gives -1.
     */
    public final int getSlotId(int tile) {
        if (tile < 0 || tile >= this.attributeLayer.slotCount) {
            return -1;
        }
        return this.attributeLayer.slotEnabled[tile] ? this.attributeLayer.slotIds[tile] : -1;
    }

    /**
     * Converts map pixels to a row-major tile index: (50, 30) with 24 px tiles and 10 columns
     * gives 2 + 1 * 10 = 12. Positions outside the map give -1.
     */
    public final int cellIndexAt(int x, int y) {
        return (x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) ? -1 : (x / this.tileWidth) + ((y / this.tileHeight) * this.tileColumns);
    }

    /**
     * Rebuilds every buffer tile; load leaves the buffer holding only background, so this is what
     * first fills it.
     */
    public final void refresh() {
        this.view.redraw();
    }

    /**
     * Clears the tile's active flag, so animateTiles no longer passes the tile on.
     */
    public final void disableTile(int tile, boolean disable) {
        this.attributeLayer.tileActive[tile] = false;
    }

    public final void scrollHorizontal(int i) {
        this.view.scrollHorizontal(i);
    }

    public final void scrollVertical(int i) {
        this.view.scrollVertical(i);
    }

    // Scrolls the buffer so that it shows the map from (x, y)
    public final void scrollTo(int x, int y) {
        // The deltas are measured from the scene's current camera, and each call redraws only the
        // columns or rows that come into view.
        this.view.scrollHorizontal(x - getCameraX());
        this.view.scrollVertical(y - getCameraY());
    }

    /**
     * The order margin x, margin y, width, height is the order in which ScrollBuffer.init reads
     * the values.
     */
    public final int[] getViewRect() {
        return new int[]{this.viewport.getMarginX(), this.viewport.getMarginY(), this.viewport.getViewWidth(), this.viewport.getViewHeight()};
    }

    /**
     * ScrollBuffer.init reads these by index, so load must set tileRows and tileColumns before the
     * buffer is initialised.
     */
    public final int[] getGridInfo() {
        return new int[]{this.backgroundColor, this.tileWidth, this.tileHeight, this.tileRows, this.tileColumns};
    }

    public final int getCameraX() {
        return this.viewport.getCameraX();
    }

    public final int getCameraY() {
        return this.viewport.getCameraY();
    }
}

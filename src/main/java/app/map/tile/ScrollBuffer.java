/*
 * Keeps an off-screen image a little larger than the viewport, filled tile by tile from the
 * TileMap, and uses it as a wrap-around ring so that scrolling only redraws the row or column
 * coming into view. init sizes the image from the map's view rectangle and grid. redraw repaints
 * every tile for the current camera. scrollHorizontal and scrollVertical move the image and fill
 * the new edges through drawTiles, which asks TileMap.drawLayers to paint each tile. paint draws
 * four copies so the wrapped image reads as one continuous picture. init must run before any other
 * call, because it creates the image and Graphics that the other methods use.
 */
package app.map.tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBuffer {
    private Image buffer;
    private Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Offset from the paint origin at which the stored column firstCol appears. The scroll loops
     * keep the span from bufferOffsetX to bufferOffsetX + bufferWidth covering the viewport.
     */
    private int bufferOffsetX;
    private int bufferOffsetY;
    /**
     * Pixel position inside the buffer image where column firstCol is stored. After redraw it
     * equals (firstCol % bufferTileCols) * tileWidth for a non-negative firstCol, and each scroll
     * step rotates it by one tile modulo bufferWidth.
     */
    private int scrollX;
    private int scrollY;
    private int bufferTileRows;
    private int bufferTileCols;
    /**
     * Map row and column shown at the buffer's top-left edge. drawTiles stores map tile (r, c) in
     * ring slot (r % bufferTileRows, c % bufferTileCols).
     */
    private int firstRow;
    private int firstCol;
    private int tileWidth;
    private int tileHeight;
    private int backgroundColor;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private int mapRows;
    private int mapCols;
    private TileMap tileMap;

    public ScrollBuffer(TileMap tileMap) {
        this.tileMap = tileMap;
    }

    /**
     * Centres the buffer over the viewport. With 12 columns of 24 px and a 240 px wide view,
     * bufferWidth is 288 and bufferOffsetX is -(288 - 240) / 2 = -24. Only the background is
     * painted here; tiles appear after redraw or scrolling.
     */
    public final void init(int tileRows, int tileCols) {
        // The view array is margin x, margin y, width, height, and the grid array below is
        // background, tile width, tile height, rows, columns, matching TileMap.getViewRect and
        // getGridInfo.
        int[] view = this.tileMap.getViewRect();
        this.viewportX = view[0];
        this.viewportY = view[1];
        this.viewportWidth = view[2];
        this.viewportHeight = view[3];
        int[] grid = this.tileMap.getGridInfo();
        this.backgroundColor = grid[0];
        this.tileWidth = grid[1];
        this.tileHeight = grid[2];
        this.mapRows = grid[3];
        this.mapCols = grid[4];
        this.bufferTileRows = tileRows;
        this.bufferTileCols = tileCols;
        this.bufferWidth = this.bufferTileCols * this.tileWidth;
        this.bufferHeight = this.bufferTileRows * this.tileHeight;
        this.bufferOffsetX = -1 * ((this.bufferWidth - this.viewportWidth) / 2);
        this.bufferOffsetY = -1 * ((this.bufferHeight - this.viewportHeight) / 2);
        this.scrollX = 0;
        this.scrollY = 0;
        this.firstRow = 0;
        this.firstCol = 0;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        System.out.println("BufferW=" + this.bufferWidth + " BufferH=" + this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setColor(this.backgroundColor);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
    }

    public final void release() {
        this.buffer = null;
        this.bufferGraphics = null;
        this.tileMap = null;
    }

    /**
     * Rebuilds the whole buffer from the camera. With camera X 100, viewportX 0 and 24 px tiles,
     * firstCol is 4, bufferOffsetX is 96 - 100 = -4 and scrollX is 96, the slot where column 4 is
     * stored, so paint shows that column 4 px left of the origin.
     */
    public final void redraw() {
        this.firstCol = (this.tileMap.getCameraX() + this.viewportX) / this.tileWidth;
        this.firstRow = (this.tileMap.getCameraY() + this.viewportY) / this.tileHeight;
        this.bufferOffsetX = (this.firstCol * this.tileWidth) - this.tileMap.getCameraX();
        this.bufferOffsetY = (this.firstRow * this.tileHeight) - this.tileMap.getCameraY();
        this.scrollX = (this.firstCol * this.tileWidth);
        this.scrollY = (this.firstRow * this.tileHeight);
        this.scrollX %= this.bufferWidth;
        this.scrollY %= this.bufferHeight;
        // drawTiles skips rows and columns outside the map, so clearing first keeps old content
        // from staying in those slots.
        this.bufferGraphics.setColor(this.backgroundColor);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        drawTiles(this.firstRow, this.firstCol, this.bufferTileRows, this.bufferTileCols);
    }

    /**
     * A positive delta moves the picture left. Each loop pass shifts by one whole tile, so a delta
     * of several tiles repeats until the buffer spans the viewport again.
     */
    public final void scrollHorizontal(int delta) {
        this.bufferOffsetX -= delta;
        // The right edge has entered the viewport, so column firstCol + bufferTileCols is drawn
        // into the slot of the column that just left on the left side, and the buffer advances by
        // one tile.
        while (this.bufferOffsetX + this.bufferWidth < this.viewportX + this.viewportWidth) {
            drawTiles(this.firstRow, this.firstCol + this.bufferTileCols, this.bufferTileRows, 1);
            this.bufferOffsetX += this.tileWidth;
            this.firstCol++;
            this.scrollX += this.tileWidth;
            this.scrollX %= this.bufferWidth;
        }
        // The left edge has entered the viewport, so column firstCol - 1 is drawn into the slot of
        // the rightmost column, and the buffer steps back.
        while (this.bufferOffsetX > this.viewportX) {
            drawTiles(this.firstRow, this.firstCol - 1, this.bufferTileRows, 1);
            this.bufferOffsetX -= this.tileWidth;
            this.firstCol--;
            this.scrollX -= this.tileWidth;
            // Adding bufferWidth before the modulo keeps scrollX non-negative: 0 - 24 + 288 = 264
            // rather than -24.
            this.scrollX += this.bufferWidth;
            this.scrollX %= this.bufferWidth;
        }
    }

    /**
     * Uses the same ring logic as scrollHorizontal, applied to rows: a positive delta moves the
     * picture up, and new rows are drawn at the bottom or top edge.
     */
    public final void scrollVertical(int delta) {
        this.bufferOffsetY -= delta;
        while (this.bufferOffsetY + this.bufferHeight < this.viewportY + this.viewportHeight) {
            drawTiles(this.firstRow + this.bufferTileRows, this.firstCol, 1, this.bufferTileCols);
            this.bufferOffsetY += this.tileHeight;
            this.firstRow++;
            this.scrollY += this.tileHeight;
            this.scrollY %= this.bufferHeight;
        }
        while (this.bufferOffsetY > this.viewportY) {
            drawTiles(this.firstRow - 1, this.firstCol, 1, this.bufferTileCols);
            this.bufferOffsetY -= this.tileHeight;
            this.firstRow--;
            this.scrollY -= this.tileHeight;
            this.scrollY += this.bufferHeight;
            this.scrollY %= this.bufferHeight;
        }
    }

    /**
     * Repaints a block of map tiles into their ring slots. Each slot is cleared to the background
     * under a one-tile clip, then TileMap.drawLayers paints the map tile row * mapCols + col. Row
     * mapRows and column mapCols pass the first checks and are cleared, but their tile index comes
     * out as -1, so no layers are drawn there.
     */
    private void drawTiles(int startRow, int startCol, int tilesDown, int tilesAcross) {
        for (int tileRowIdx = startRow; tileRowIdx < startRow + tilesDown; tileRowIdx++) {
            if (tileRowIdx >= 0 && tileRowIdx <= this.mapRows) {
                for (int tileColIdx = startCol; tileColIdx < startCol + tilesAcross; tileColIdx++) {
                    if (tileColIdx >= 0 && tileColIdx <= this.mapCols) {
                        int mapX = tileColIdx * this.tileWidth;
                        int mapY = tileRowIdx * this.tileHeight;
                        // the buffer wraps around, so tiles land at their position modulo its size
                        int bufferX = tileColIdx % this.bufferTileCols * this.tileWidth;
                        int bufferY = tileRowIdx % this.bufferTileRows * this.tileHeight;
                        this.bufferGraphics.setClip(bufferX, bufferY, this.tileWidth, this.tileHeight);
                        this.bufferGraphics.setColor(this.backgroundColor);
                        this.bufferGraphics.fillRect(bufferX, bufferY, this.tileWidth, this.tileHeight);
                        int cellRow = mapY / this.tileHeight;
                        int cellCol = mapX / this.tileWidth;
                        int tile = cellRow >= 0 && cellRow < this.mapRows && cellCol >= 0 && cellCol < this.mapCols ? mapY / this.tileHeight * this.mapCols + mapX / this.tileWidth : -1;
                        if (tile < this.mapCols * this.mapRows && tile >= 0) {
                            this.tileMap.drawLayers(this.bufferGraphics, bufferX, bufferY, tile);
                        }
                        // Restores the full-buffer clip so later fills are not limited to one
                        // tile.
                        this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
                    }
                }
            }
        }
    }

    /**
     * The ring holds the map rotated by scrollX and scrollY, so the image is drawn at four
     * positions one buffer width and height apart. Together they place the stored column firstCol
     * at originX + bufferOffsetX and cover the seam. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public final void paint(Graphics g, int originX, int originY) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.buffer, (originX + this.bufferOffsetX) - this.scrollX, (originY + this.bufferOffsetY) - this.scrollY, 20);
        g.drawImage(this.buffer, ((originX + this.bufferOffsetX) + this.bufferWidth) - this.scrollX, (originY + this.bufferOffsetY) - this.scrollY, 20);
        g.drawImage(this.buffer, (originX + this.bufferOffsetX) - this.scrollX, ((originY + this.bufferOffsetY) + this.bufferHeight) - this.scrollY, 20);
        g.drawImage(this.buffer, ((originX + this.bufferOffsetX) + this.bufferWidth) - this.scrollX, ((originY + this.bufferOffsetY) + this.bufferHeight) - this.scrollY, 20);
    }
}

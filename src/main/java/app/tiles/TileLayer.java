/*
 * Holds one decoded layer: a list of picture entries, each naming a picture in an image archive
 * plus its offset, together with the layer's width, height and anchor. read decodes the entries
 * from a big-endian byte record. The draw methods walk the entries from last to first, open each
 * entry's archive from the MapSource, load the picture and pass it to ImageRenderer.drawTile with
 * the transform bits from its code. drawEntriesWithFlags also shifts the position by anchor bits
 * and loads pictures with a palette, except for listed pictures that always use -1.
 */
package app.tiles;

import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import app.render.ImageRenderer;

public final class TileLayer
{
private MapSource binBank;

private int[] picBins;

/**
 * Low 12 bits are the picture index and bits 12 to 14 the transform. For example, 0x3005 means
 * picture 5 with transform 3.
 */
private int[] picCodes;

private int[] offsetX;

private int[] offsetY;

private BinImageArchive currentBin = null;

private int entryCount;

protected int width;

protected int height;

protected int anchorX;

protected int anchorY;

protected int layerId = 0;

protected TileLayer(MapSource binBank, int layerId)
{
this.layerId = layerId;
this.binBank = binBank;
}

/**
 * Setting entryCount to 0 makes both draw methods loop zero times until read runs again.
 */
protected final void clear()
{
this.entryCount = 0;
this.width = 0;
this.height = 0;
this.picCodes = null;
this.offsetX = null;
this.offsetY = null;
this.currentBin = null;
this.picBins = null;
this.currentBin = null;
}

protected final void drawEntries(int x, int y, int mode)
{
try
{
int picIndex = 0;
// Entries are drawn last to first, so entry 0 ends up on top.
for (int i = this.entryCount - 1; i >= 0; i--)
{
picIndex = this.picCodes[i] & 0xFFF;
this.currentBin = this.binBank.openResource(3, this.picBins[i]);
// Entries whose archive or picture cannot be loaded are skipped.
if (this.currentBin == null)
{
continue;
}
this.currentBin.getImageDefault(picIndex);
if (this.currentBin.currentImage == null)
{
continue;
}
ImageRenderer.drawTile(this.currentBin.currentImage, this.offsetX[i], this.offsetY[i], x, y, this.width, this.height, this.picCodes[i] >> 12 & 0x7, mode);
}
}
catch (Exception e)
{
e.printStackTrace();
}
}

protected final void drawEntriesWithFlags(int posX, int posY, int anchor, int mode, int palette)
{
try
{
int picIndex = 0;

// Uses the Graphics anchor bits BOTTOM (32), RIGHT (8), HCENTER (1) and VCENTER (2). For example,
// a layer 40 pixels wide with HCENTER moves posX left by 20.
if ((anchor & 0x20) == 32) {
    posY -= this.height;
}
if ((anchor & 0x8) == 8) {
    posX -= this.width;
}
if ((anchor & 0x1) == 1) {
    posX -= this.width >> 1;
}
if ((anchor & 0x2) == 2) {
    posY -= this.height >> 1;
}

      int entryPalette;

for (int i = this.entryCount - 1; i >= 0; i--) {
    entryPalette = palette;
    picIndex = this.picCodes[i] & 0xFFF;
    // Some pictures ignore the caller's palette: 60 and 61 in bin 0, the listed indices in bins 1
    // and 2, and every picture in bin 20 are loaded with -1.
    switch (this.picBins[i])
    {
        case 0:
            switch (picIndex)
            {
            case 60:
            case 61:
                entryPalette = -1;
                break;
            }
            break;
        case 1:
            switch (picIndex)
            {
            case 101:
            case 102:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 115:
                entryPalette = -1;
                break;
            }
            break;
        case 2:
            switch (picIndex)
            {
            case -2:
            case -1:
            case 10:
            case 11:
            case 19:
                entryPalette = -1;
                break;
            }
            break;
        case 20:
            entryPalette = -1;
            break;
    }
    this.currentBin = this.binBank.openResource(3, this.picBins[i]);
    // Failures are caught per entry, so the remaining entries still draw.
    try
    {
        this.currentBin.getImage(picIndex, (byte)entryPalette);
        if (this.currentBin.currentImage == null)
        {
        }
        ImageRenderer.drawTile(this.currentBin.currentImage, this.offsetX[i], this.offsetY[i], posX, posY, this.width, this.height, this.picCodes[i] >> 12 & 0x7, mode);
    }
    catch (Exception e)
    {
        System.out.println("picIndex");
        e.printStackTrace();
    }
}
}
catch (Exception e)
{
e.printStackTrace();
}
}

protected final void read(byte[] layerBytes, int offset)
{
try
{
        // Layout: 1 byte entry count, unsigned width and height, signed anchorX and anchorY, then
        // 7 bytes per entry: unsigned picture code, 1-byte bin, and signed x and y offsets. All
        // shorts are big-endian.
        this.entryCount = layerBytes[offset] & 0xFF;
offset++;
this.width = readShortAsInt(layerBytes, offset);
offset += 2;
this.height = readShortAsInt(layerBytes, offset);
offset += 2;
this.anchorX = readShort(layerBytes, offset);
offset += 2;
this.anchorY = readShort(layerBytes, offset);
offset += 2;
this.picCodes = new int[this.entryCount];
this.offsetX = new int[this.entryCount];
this.offsetY = new int[this.entryCount];
this.picBins = new int[this.entryCount];
for (int i = 0; i < this.entryCount; i++)
{
    this.picCodes[i] = readShortAsInt(layerBytes, offset);
    offset += 2;
    this.picBins[i] = layerBytes[offset] & 0xFF;
    offset++;
    this.offsetX[i] = readShort(layerBytes, offset);
    offset += 2;
    this.offsetY[i] = readShort(layerBytes, offset);
    offset += 2;
}
}
catch (Exception e)
{
e.getMessage();
// A failed decode leaves the layer drawing nothing.
this.entryCount = 0;
}
}

private static short readShort(byte[] data, int offset)
{
// For example, bytes 0xFF 0xFE give -2 here and 65534 from readShortAsInt.
return (short)(data[offset] << 8 | data[(offset + 1)] & 0xFF);
}

private static int readShortAsInt(byte[] data, int offset)
{
return readShort(data, offset) & 0xFFFF;
}
}

package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.engine.GameCanvas;

/**
 * 图片绘制工具：区域、横条、拼块与填充，画在GameCanvas.graphics上。
 */
public final class ImageRenderer {

    public static void fillRect(int x, int y, int w, int h, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(x, y, w, h);
    }

    // Darkens the area: every other pixel row and column is filled with the colour
    public static void fillOverlay(int x, int y, int w, int h, int color) {
        Graphics g = GameCanvas.graphics;
        g.setColor(color);
        for (int j = y; j < y + h; j += 2) {
            g.drawLine(x, j, x + w - 1, j);
        }
        for (int i = x; i < x + w; i += 2) {
            g.drawLine(i, y, i, y + h - 1);
        }
    }

    // Draws the w x h rectangle at (srcX, srcY) of the image, placed by the anchor, through a clip:
    // a rectangle reaching past the image (drawCounter's digits of a negative count) leaves that part blank
    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        Graphics g = GameCanvas.graphics;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // Repeats the strip image from x to the right over width pixels
    public static void drawRow(Image img, int x, int y, int width) {
        Graphics g = GameCanvas.graphics;
        g.setClip(x, y, width, img.getHeight());
        for (int i = x; i < x + width; i += img.getWidth()) {
            g.drawImage(img, i, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    // One piece of a frame at base + offset; mode 2 mirrors it inside the w x h box
    public static void drawTile(Image img, int offX, int offY, int baseX, int baseY, int w, int h, int transform, int mode) {
        int x = baseX + offX;
        if (mode == 2) {
            x = baseX + w - offX - img.getWidth();
            transform ^= Sprite.TRANS_MIRROR;
        }
        GameCanvas.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, baseY + offY, Graphics.TOP | Graphics.LEFT);
    }
}

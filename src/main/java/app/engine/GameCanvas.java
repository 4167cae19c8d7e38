/*
 * Drives the game on a full-screen canvas. run requests a repaint about every 60 ms until
 * requestStop is called. While GameLogic.loadState is not negative, each paint performs one
 * loading step through GameLogic.loadAll; otherwise the GameScreen2 state manager changes state
 * and paints the frame. Key callbacks record key codes and per-index bit masks, which paint turns
 * into one-frame heldKeys and clears on release. The static drawing helpers use the graphics
 * field, which is set only while paint runs, so they work only when called from inside it. The
 * class also holds the shared Sprite, the trigonometry tables, the current sound and a 17-byte
 * save buffer kept in one record store.
 */
package app.engine;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameLogic;
import game.STA;
import game.GameScreen2;

public final class GameCanvas extends FullCanvas implements Runnable
{

  
    
    /**
     * A 10x10 placeholder that the shared sprite is reset to after every transformed draw, so the
     * sprite does not keep the last drawn image.
     */
    private static Image blankImage;

    /**
     * One Sprite reused by every transformed draw. It is created on the first paint, so the
     * transformed helpers only work once a paint has run.
     */
    private static Sprite sprite;

    public static Graphics graphics;

    /**
     * Last pressed key code not yet consumed. Each frame resets it to the no-key value 268435455,
     * and the pause screen reads it to detect key -6.
     */
    private static int pendingKey;

    public static int prevKey;

    public static int pressedKey;

    private static int releasedKey;

    /**
     * Bit i stays set while the key mapped to index i is held. A press sets it, and paint clears
     * it after the matching release is seen.
     */
    public static int keysDown = 0;

    /**
     * Bits for presses since the last game frame. Each frame copies them into heldKeys and then
     * clears them.
     */
    private static int pressedBits = 0;

    /**
     * Bits for releases since the last game frame. paint uses them to clear keysDown after the
     * frame has been painted.
     */
    private static int releasedBits = 0;

    public static int screenWidth = 0;

    public static int screenHeight = 0;

    public static int volume = 80;

    private static Random random;

    private static int[] sinTable;

    private static int[] tanTable;

    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();

    private static boolean stopped;

    private static GameScreen2 stateManager;

    /**
     * Snapshot of pressedBits taken at the start of each game frame. It stays the same until the
     * next frame.
     */
    public static int heldKeys = 0;

    private static SoundClip currentSound;

    /**
     * Counts game frames since the last key press; keyPressed resets it to 0.
     */
    private static int idleFrames = 0;
    /**
     * Set by hideNotify and cleared by resumeGame. While both hidden and active are true, paint
     * shows only the pause screen.
     */
    private static boolean hidden;
    private static boolean active;
    private static byte[] saveData;

    public GameCanvas()
    {
        stateManager = new GameScreen2(this);
        // 268435455 serves as the no-key value for all four key fields.
        prevKey = pressedKey = releasedKey = pendingKey = 268435455;

        idleFrames = 0;
        heldKeys = 0;
        keysDown = 0;
        pressedBits = 0;
        releasedBits = 0;
        stopped = false;

        random = new Random(System.currentTimeMillis());

        // If hidden is already set, this also resumes the game.
        setActive(true);


        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public static void requestStop()
    {
        stopped = true;
    }

    public final synchronized void run()
    {
        try
        {
            while (!stopped)
            {
                // The deadline is taken before repaint, so each iteration lasts at least 60 ms
                // counting the repaint request, and the thread yields until then.
                long next = System.currentTimeMillis() + 60L;

                repaint();
                while (next > System.currentTimeMillis())
                    Thread.yield();
            }
        }
        catch (Exception e)
        {
        }

        // Reached once requestStop ends the loop or an exception escapes it; either way the MIDlet
        // is destroyed.
        STA.instance.notifyDestroyed();
    }

    public final void showNotify()
    {
    }

    private static void resumeGame()
    {
        hidden = false;
        if (stateManager != null)
            stateManager.onShow();
    }

    /**
     * While hidden, any call resumes the game, whatever value is passed.
     */
    public static void setActive(boolean value)
    {
        active = value;
        if (hidden)
            resumeGame();
    }

    public final void hideNotify()
    {
        hidden = true;
        if (stateManager != null)
            stateManager.onHide();
    }

    protected final void keyPressed(int keyCode)
    {
        pendingKey = keyCode;
        pressedKey = keyCode;
        idleFrames = 0;

        int index;
        // keyToIndex returns -1 for unmapped keys. Such keys still set pendingKey and pressedKey
        // but no bits.
        if ((index = GameScreen2.keyToIndex(keyCode)) > -1)
        {
            pressedBits |= 1 << index;
            keysDown |= 1 << index;
        }
    }

    protected final void keyReleased(int keyCode)
    {
        releasedKey = keyCode;
        int index;
        if ((index = GameScreen2.keyToIndex(keyCode)) > -1)
            releasedBits |= 1 << index;
    }

    public final void paint(Graphics g)
    {
        graphics = g;

        if (sprite == null)
        {
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }

        // The helpers change the clip, so each paint starts again from the full 240x320 area.
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if ((hidden) && (active))
        {
            GameLogic.drawPaused();
            // Only key code -6 leaves the pause screen. All other keys are discarded by the next
            // line.
            if (pendingKey == -6)
                resumeGame();
            pendingKey = (releasedKey = pressedKey = 268435455);
            return;
        }

        if (GameLogic.loadState < 0)
        {
            stateManager.changeState();
            // prevKey keeps the key consumed by this frame before pendingKey is reset.
            prevKey = pendingKey;
            pendingKey = 268435455;

            heldKeys = pressedBits;

            // Clears bits 0 to 19, so a press appears in heldKeys for exactly one frame. For
            // example, a press on index 3 sets heldKeys bit 3 in this frame only.
            for (int i = 0; i < 20; i++)
                pressedBits &= (1 << i ^ 0xFFFFFFFF);

            stateManager.paintScreen(graphics);

            idleFrames += 1;

            // pressedKey is cleared only after paintScreen, so the screen still sees it in the
            // frame where its release arrived.
            if (releasedKey != 268435455)
                pressedKey = releasedKey = 268435455;
            // Releases are applied after painting. A key pressed and released between two frames
            // therefore still shows in keysDown for one frame.
            for (int i = 0; i < 20; i++)
                if ((releasedBits >> i & 0x1) > 0)
                {
                    releasedBits &= (1 << i ^ 0xFFFFFFFF);
                    keysDown &= (1 << i ^ 0xFFFFFFFF);
                }
        }
        else
        {
            try
            {
                // Failures are ignored. The next paint calls loadAll again for as long as
                // loadState stays non-negative.
                GameLogic.loadAll();
            }
            catch (Exception e)
            {
            }

            pendingKey = 268435455;
        }

        // Cleared so the drawing helpers cannot be used outside paint.
        graphics = null;
    }

    public static void fillScreen(int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the width x height region starting at srcX,srcY of image at x,y. It clips to the
     * target rectangle and shifts the image by the source offset. For example, with srcX 16 the
     * image is placed at x-16, so column 16 lands at x.
     */
    public static void drawImageClipped(Image image, int x, int y, int srcX, int srcY, int width, int height)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Sprite is positioned by its top-left corner, so for non-zero transforms the Graphics anchor
     * is first converted to a top-left position.
     */
    public static void drawSprite(Image image, int x, int y, int anchor, int transform)
    {
        if (transform == 0)
        {
            graphics.drawImage(image, x, y, anchor);
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;

        // 0xD keeps HCENTER (1), LEFT (4) and RIGHT (8). For example, a 30-pixel-wide image with
        // HCENTER moves x left by 15.
        switch (anchor & 0xD)
        {
        case 1:
            drawX -= (width >> 1);
            break;
        case 8:
            drawX -= width;
        }

        // 0x32 keeps VCENTER (2), TOP (16) and BOTTOM (32), handled the same way as the horizontal
        // case.
        switch (anchor & 0x32)
        {
        case 2:
            drawY -= (height >> 1);
            break;
        case 32:
            drawY -= height;
        }

        // Using the full image size as the frame size makes the whole image a single frame.
        sprite.setImage(image, width, height);
        sprite.setTransform(transform);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        // Resetting the image and transform lets the next draw start from a neutral sprite.
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    /**
     * Anchor 20 is TOP|LEFT.
     */
    public static void drawImage(Image image, int x, int y, int transform)
    {
        drawSprite(image, x, y, 20, transform);
    }

    public static void drawImageMirrored(Image image, int x, int y, int anchor)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        int drawX = x;
        int drawY = y;

        sprite.setImage(image, width, height);

        switch (anchor & 0xD)
        {
        case 1:
            drawX -= (width >> 1);
            break;
        case 8:
            drawX -= width;
        }

        switch (anchor & 0x32)
        {
        case 2:
            drawY -= (height >> 1);
            break;
        case 32:
            drawY -= height;
        }

        // Transform 2 is Sprite.TRANS_MIRROR, a left-right mirror.
        sprite.setTransform(2);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawImageFlipped(Image image, int x, int y, int anchor)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        int drawX = x;
        int drawY = y;

        sprite.setImage(image, width, height);

        // x is taken as the horizontal center and y as the top.
        drawX -= (width >> 1);

        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which turns the image upside down.
        sprite.setTransform(1);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void playSoundLoop(SoundClip clip)
    {
        // With volume 0 the method returns before stopSound, so nothing is stopped or started.
        if (volume == 0)
            return;
        stopSound();
        if (clip == null)
            return;
        try
        {
            clip.createPlayer();
            clip.playLooped();
            // currentSound is set only if player creation and start both succeed.
            currentSound = clip;
        }
        catch (Exception e)
        {
        }
    }

    public static void playSoundOnce(SoundClip clip, boolean looped)
    {
        if (volume == 0)
            return;
        stopSound();
        if (clip == null)
            return;
        try
        {
            clip.createPlayer();
            clip.playOnce();
            currentSound = clip;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Acts only when a clip is tracked, and closes the player that SoundClip shares between all
     * clips.
     */
    public static void stopSound()
    {
        if (currentSound != null)
        {
            try
            {
                SoundClip.stopAndClose();
            }
            catch (Exception e)
            {
            }

            currentSound = null;
        }
    }

    public static int randomInRange(int min, int max)
    {
        // The bounds are inclusive. For example, min 3 and max 5 give nextInt modulo 3 plus 3, a
        // value from 3 to 5.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static void loadTables(DataInputStream input)
    {
        try
        {
            // Reads 91 sine values for 0 to 90 degrees, then 90 tangent values for 0 to 89. The
            // order in the stream must match.
            sinTable = new int[91];
            tanTable = new int[91];

            for (int i = 0; i < 91; i++)
                sinTable[i] = input.readUnsignedShort();

            for (int i = 0; i < 90; i++)
                tanTable[i] = input.readUnsignedShort();

            // Entry 90 is filled with Integer.MAX_VALUE rather than read from the stream.
            tanTable[90] = 2147483647;
        }
        catch (Throwable thrown)
        {
            // Any read failure is thrown on unchanged, without being wrapped.
            throw rethrow(thrown);
        }
    }

    public static int sine(int degrees)
    {
        // The input must be 0 to 359 degrees. A quotient above 3, such as 360, falls through and
        // returns 0. For example, sine(200) takes case 2 and returns -sinTable[20].
        switch (degrees / 90)
        {
        case 0:
            return sinTable[degrees];

        case 1:
            return sinTable[(180 - degrees)];

        case 2:
            return -sinTable[(degrees - 180)];

        case 3:
            return -sinTable[(360 - degrees)];
        }

        return 0;
    }

    public static int cosine(int degrees)
    {
        // For example, cosine(300) takes case 3 and returns sinTable[30]. cosine(100) takes case 1
        // and returns -sinTable[10].
        switch (degrees / 90)
        {
        case 0:
            return sinTable[(90 - degrees)];

        case 1:
            return -sinTable[(degrees - 90)];

        case 2:
            return -sinTable[(270 - degrees)];

        case 3:
            return sinTable[(degrees - 270)];
        }

        return 0;
    }

    public static int angle(int dx, int dy)
    {
        // A zero dx is handled here to avoid the division, giving 90 for dy of 0 or more and 270
        // otherwise.
        if (dx == 0)
        {
            if (dy >= 0)
                return 90;

            return 270;
        }

        // The ratio is |dy/dx| scaled by 1024, so the tangent table must use the same scale. For
        // example, dx -10 and dy 10 give 1024; the first degree d whose entry reaches 1024 yields
        // 180-d.
        int ratio = Math.abs((dy << 10) / dx);
        for (int degrees = 0; degrees < 90; degrees++)
        {
            if (ratio <= tanTable[degrees])
            {
                if (dy >= 0)
                {
                    if (dx > 0)
                        return degrees;
                    return 180 - degrees;
                }

                if (dx > 0)
                    return 360 - degrees;
                return degrees + 180;
            }
        }

        // Reached when the ratio is above every tangent entry from 0 to 89, meaning the direction
        // is treated as straight along dy.
        if (dy >= 0)
            return 90;

        return 270;
    }

    // Integer square root, computed two bits at a time
    public static final long isqrt(long value)
    {
        // Each of the 32 steps brings the next two bits of value into remainder and settles one
        // bit of root. For example, value 10 ends with root 3 and remainder 1.
        long root = 0L;
        long remainder = 0L;
        long trial = 0L;

        for (int i = 0; i < 32; i++)
        {
            root <<= 1;

            remainder = (remainder << 2) + (value >>> 62);
            value <<= 2;

            if ((trial = (root << 1) + 1L) <= remainder)
            {
                remainder -= trial;
                root += 1L;
            }
        }

        return (int)root;
    }

    public static int nextIndex(int index, int count, boolean wrap)
    {
        // For example, with index 4 and count 5, the result is 0 with wrap and 4 without.
        if (++index >= count)
            index = !wrap ? count - 1 : 0;
        return index;
    }

    public static int prevIndex(int index, int count, boolean wrap)
    {
        // For example, with index 0 and count 5, the result is 4 with wrap and 0 without.
        if (--index < 0)
            index = !wrap ? 0 : count - 1;
        return index;
    }

    /**
     * Writes the whole 17-byte buffer over record 1. loadRecord must run first so that saveData
     * and record 1 both exist. Failures are ignored.
     */
    public static void saveRecord()
    {
        RecordStore store = null;
        try
        {
            if ((store = RecordStore.openRecordStore("renlong_v3_Normal", true)) == null)
                return;

            store.setRecord(1, saveData, 0, saveData.length);
            if (store != null)
                store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static void loadRecord()
    {
        RecordStore store = null;
        try
        {
            if ((store = RecordStore.openRecordStore("renlong_v3_Normal", true)) == null)
                return;

            // A new store gets a zero-filled 17-byte record. The first record added to an RMS
            // store has id 1, which matches the id used by saveRecord.
            if (store.getNumRecords() == 0)
            {
                saveData = null;
                saveData = new byte[17];
                store.addRecord(saveData, 0, 17);
            }
            else
            {
                saveData = null;
                saveData = store.getRecord(1);
            }
            if (store != null)
                store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    // The low nibble of packedSpec is the field size in bytes, the rest is the start offset
    public static int readSaveField(int packedSpec, int index)
    {
        // For example, packedSpec 0x32 gives size 2 and start 3; index 1 gives pos 5, and the
        // result is byte 5 plus byte 6 shifted left by 8. Bytes past 16 are not read, and a pos of
        // 17 or more returns 0.
        int result = 0;
        int elemSize = packedSpec & 0xF;
        int startOffset = packedSpec >> 4;
        int pos = startOffset + index * elemSize;

        if (pos >= 17)
            return 0;

        int i = pos;
        int k = 0;
        while ((i < 17) && (k < elemSize))
        {
            result |= (saveData[i] & 0xFF) << (k << 3);
            i++;
            k++;
        }
        return result;
    }

    public static void setSaveFlag(byte value, int index)
    {
        // Stores value in byte 15 of the save buffer.
        saveData[15] = value;
    }

    public static void writeSaveField(int value, int packedSpec, int index)
    {
        // Stores the lowest byte first, keeping only elemSize bytes. For example, value 0x1234
        // with size 1 stores only 0x34. Bytes that would go past 16 are dropped.
        int elemSize = packedSpec & 0xF;
        int startOffset = packedSpec >> 4;
        int pos = startOffset + index * elemSize;

        if (pos >= 17)
            return;

        int i = pos;
        int k = 0;
        while ((i < 17) && (k < elemSize))
        {
            saveData[i] = (byte)(value & 0xFF);
            value >>= 8;
            i++;
            k++;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is erased, so nothing is checked at run time and the original Throwable
        // propagates unchanged. The declared return type lets callers write throw rethrow(...) to
        // end a code path.
        throw (T) thrown;
    }

}

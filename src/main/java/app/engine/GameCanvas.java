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

  
    
    private static Image blankImage;

    private static Sprite sprite;

    public static Graphics graphics;

    private static int pendingKey;

    public static int prevKey;

    public static int pressedKey;

    private static int releasedKey;

    public static int keysDown = 0;

    private static int pressedBits = 0;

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

    public static int heldKeys = 0;

    private static SoundClip currentSound;

    private static int idleFrames = 0;
    private static boolean hidden;
    private static boolean active;
    private static byte[] saveData;

    public GameCanvas()
    {
        stateManager = new GameScreen2(this);
        prevKey = pressedKey = releasedKey = pendingKey = 268435455;

        idleFrames = 0;
        heldKeys = 0;
        keysDown = 0;
        pressedBits = 0;
        releasedBits = 0;
        stopped = false;

        random = new Random(System.currentTimeMillis());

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
                long next = System.currentTimeMillis() + 60L;

                repaint();
                while (next > System.currentTimeMillis())
                    Thread.yield();
            }
        }
        catch (Exception localException)
        {
        }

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

    public static void setActive(boolean paramBoolean)
    {
        active = paramBoolean;
        if (hidden)
            resumeGame();
    }

    public final void hideNotify()
    {
        hidden = true;
        if (stateManager != null)
            stateManager.onHide();
    }

    protected final void keyPressed(int paramInt)
    {
        pendingKey = paramInt;
        pressedKey = paramInt;
        idleFrames = 0;

        int i;
        if ((i = GameScreen2.keyToIndex(paramInt)) > -1)
        {
            pressedBits |= 1 << i;
            keysDown |= 1 << i;
        }
    }

    protected final void keyReleased(int paramInt)
    {
        releasedKey = paramInt;
        int i;
        if ((i = GameScreen2.keyToIndex(paramInt)) > -1)
            releasedBits |= 1 << i;
    }

    public final void paint(Graphics paramGraphics)
    {
        graphics = paramGraphics;

        if (sprite == null)
        {
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }

        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if ((hidden) && (active))
        {
            GameLogic.drawPaused();
            if (pendingKey == -6)
                resumeGame();
            pendingKey = (releasedKey = pressedKey = 268435455);
            return;
        }

        if (GameLogic.loadState < 0)
        {
            stateManager.changeState();
            prevKey = pendingKey;
            pendingKey = 268435455;

            heldKeys = pressedBits;

            for (int i = 0; i < 20; i++)
                pressedBits &= (1 << i ^ 0xFFFFFFFF);

            stateManager.paintScreen(graphics);

            idleFrames += 1;

            if (releasedKey != 268435455)
                pressedKey = releasedKey = 268435455;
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
                GameLogic.loadAll();
            }
            catch (Exception localException3)
            {
                new StringBuffer().append("Loading Err @ ").append(GameLogic.loadState).toString();
            }

            pendingKey = 268435455;
        }

        graphics = null;
    }

    public static void fillScreen(int paramInt)
    {
        graphics.setColor(paramInt);
        graphics.fillRect(0, 0, 240, 320);
    }

    public static void drawImageClipped(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
        graphics.setClip(paramInt1, paramInt2, paramInt5, paramInt6);
        graphics.drawImage(paramImage, paramInt1 - paramInt3, paramInt2 - paramInt4, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawSprite(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        if (paramInt4 == 0)
        {
            graphics.drawImage(paramImage, paramInt1, paramInt2, paramInt3);
            return;
        }

        int i = paramImage.getWidth();
        int j = paramImage.getHeight();
        int k = paramInt1;
        int m = paramInt2;

        switch (paramInt3 & 0xD)
        {
        case 1:
            k -= (i >> 1);
            break;
        case 8:
            k -= i;
        }

        switch (paramInt3 & 0x32)
        {
        case 2:
            m -= (j >> 1);
            break;
        case 32:
            m -= j;
        }

        sprite.setImage(paramImage, i, j);
        sprite.setTransform(paramInt4);
        sprite.setPosition(k, m);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawImage(Image paramImage, int paramInt1, int paramInt2, int paramInt3)
    {
        drawSprite(paramImage, paramInt1, paramInt2, 20, paramInt3);
    }

    public static void drawImageMirrored(Image paramImage, int paramInt1, int paramInt2, int paramInt3)
    {
        int i = paramImage.getWidth();
        int j = paramImage.getHeight();

        int k = paramInt1;
        int m = paramInt2;

        sprite.setImage(paramImage, i, j);

        switch (paramInt3 & 0xD)
        {
        case 1:
            k -= (i >> 1);
            break;
        case 8:
            k -= i;
        }

        switch (paramInt3 & 0x32)
        {
        case 2:
            m -= (j >> 1);
            break;
        case 32:
            m -= j;
        }

        sprite.setTransform(2);
        sprite.setPosition(k, m);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawImageFlipped(Image paramImage, int paramInt1, int paramInt2, int paramInt3)
    {
        int i = paramImage.getWidth();
        int j = paramImage.getHeight();

        int k = paramInt1;
        int l = paramInt2;

        sprite.setImage(paramImage, i, j);

        k -= (i >> 1);

        sprite.setTransform(1);
        sprite.setPosition(k, l);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void playSoundLoop(SoundClip paramSoundClip)
    {
        if (volume == 0)
            return;
        stopSound();
        if (paramSoundClip == null)
            return;
        try
        {
            paramSoundClip.createPlayer();
            paramSoundClip.playLooped();
            currentSound = paramSoundClip;
        }
        catch (Exception localException)
        {
        }
    }

    public static void playSoundOnce(SoundClip paramSoundClip, boolean paramBoolean)
    {
        if (volume == 0)
            return;
        stopSound();
        if (paramSoundClip == null)
            return;
        try
        {
            paramSoundClip.createPlayer();
            paramSoundClip.playOnce();
            currentSound = paramSoundClip;
        }
        catch (Exception localException)
        {
        }
    }

    public static void stopSound()
    {
        if (currentSound != null)
        {
            try
            {
                SoundClip.stopAndClose();
            }
            catch (Exception localException)
            {
            }

            currentSound = null;
        }
    }

    public static int randomInRange(int paramInt1, int paramInt2)
    {
        int i;
        return (i = Math.abs(random.nextInt())) % (paramInt2 - paramInt1 + 1) + paramInt1;
    }

    public static void loadTables(DataInputStream paramDataInputStream)
    {
        try
        {
            sinTable = new int[91];
            tanTable = new int[91];

            for (int i = 0; i < 91; i++)
                sinTable[i] = paramDataInputStream.readUnsignedShort();

            for (int i = 0; i < 90; i++)
                tanTable[i] = paramDataInputStream.readUnsignedShort();

            tanTable[90] = 2147483647;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public static int sine(int paramInt)
    {
        switch (paramInt / 90)
        {
        case 0:
            return sinTable[paramInt];

        case 1:
            return sinTable[(180 - paramInt)];

        case 2:
            return -sinTable[(paramInt - 180)];

        case 3:
            return -sinTable[(360 - paramInt)];
        }

        return 0;
    }

    public static int cosine(int paramInt)
    {
        switch (paramInt / 90)
        {
        case 0:
            return sinTable[(90 - paramInt)];

        case 1:
            return -sinTable[(paramInt - 90)];

        case 2:
            return -sinTable[(270 - paramInt)];

        case 3:
            return sinTable[(paramInt - 270)];
        }

        return 0;
    }

    public static int angle(int paramInt1, int paramInt2)
    {
        if (paramInt1 == 0)
        {
            if (paramInt2 >= 0)
                return 90;

            return 270;
        }

        int i = Math.abs((paramInt2 << 10) / paramInt1);
        for (int j = 0; j < 90; j++)
        {
            if (i <= tanTable[j])
            {
                if (paramInt2 >= 0)
                {
                    if (paramInt1 > 0)
                        return j;
                    return 180 - j;
                }

                if (paramInt1 > 0)
                    return 360 - j;
                return j + 180;
            }
        }

        if (paramInt2 >= 0)
            return 90;

        return 270;
    }

    // Integer square root, computed two bits at a time
    public static final long isqrt(long paramLong)
    {
        long l1 = 0L;
        long l2 = 0L;
        long l3 = 0L;

        for (int i = 0; i < 32; i++)
        {
            l1 <<= 1;

            l2 = (l2 << 2) + (paramLong >>> 62);
            paramLong <<= 2;

            if ((l3 = (l1 << 1) + 1L) <= l2)
            {
                l2 -= l3;
                l1 += 1L;
            }
        }

        return (int)l1;
    }

    public static int nextIndex(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        if (++paramInt1 >= paramInt2)
            paramInt1 = !paramBoolean ? paramInt2 - 1 : 0;
        return paramInt1;
    }

    public static int prevIndex(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        if (--paramInt1 < 0)
            paramInt1 = !paramBoolean ? 0 : paramInt2 - 1;
        return paramInt1;
    }

    public static void saveRecord()
    {
        RecordStore localRecordStore = null;
        try
        {
            if ((localRecordStore = RecordStore.openRecordStore("renlong_v3_Normal", true)) == null)
                return;

            localRecordStore.setRecord(1, saveData, 0, saveData.length);
            if (localRecordStore != null)
                localRecordStore.closeRecordStore();
        }
        catch (Exception localException)
        {
        }
    }

    public static void loadRecord()
    {
        RecordStore localRecordStore = null;
        try
        {
            if ((localRecordStore = RecordStore.openRecordStore("renlong_v3_Normal", true)) == null)
                return;

            if (localRecordStore.getNumRecords() == 0)
            {
                saveData = null;
                saveData = new byte[17];
                localRecordStore.addRecord(saveData, 0, 17);
            }
            else
            {
                saveData = null;
                saveData = localRecordStore.getRecord(1);
            }
            if (localRecordStore != null)
                localRecordStore.closeRecordStore();
        }
        catch (Exception localException)
        {
        }
    }

    // The low nibble of packedSpec is the field size in bytes, the rest is the start offset
    public static int readSaveField(int packedSpec, int index)
    {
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
        saveData[15] = value;
    }

    public static void writeSaveField(int value, int packedSpec, int index)
    {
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
        throw (T) thrown;
    }

}

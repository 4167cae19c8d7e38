/*
 * Loads a sound resource into memory and plays it through one MMAPI Player kept in a static field,
 * so only one clip has a live player at a time. createPlayer builds that player from the stored
 * bytes and sets its volume from GameCanvas.volume. playLooped or playOnce then starts it, and
 * stopAndClose stops and frees whichever player is current. Each clip is also its own
 * PlayerListener, so a clip started with playOnce closes the player when its media ends.
 */
package app.engine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundClip implements PlayerListener
{

   


    private byte[] data;

    /**
     * Decides whether end of media closes the player.
     */
    private boolean looping;

    /**
     * Read from the resource: 0 is wav, 1 midi, 2 amr, 3 mpeg.
     */
    private int mediaType = 1;

    public static Player player;

    public SoundClip(String name)
        throws IOException
    {
        // The first byte of the resource selects the media type, the rest is the sound data
        InputStream input = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".b").toString());
        this.mediaType = input.read();
        this.data = new byte[input.available()];
        input.read(this.data);
        input.close();
    }

        public final boolean createPlayer()
        throws IOException, MediaException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        switch (this.mediaType)
        {
        case 0:
            this.player = Manager.createPlayer(bais, "audio/x-wav");
            break;
        case 1:
            this.player = Manager.createPlayer(bais, "audio/midi");
            break;
        case 2:
            this.player = Manager.createPlayer(bais, "audio/amr");
            break;
        case 3:
            this.player = Manager.createPlayer(bais, "audio/mpeg");
        }
        this.player.addPlayerListener(this);
        this.player.realize();
        this.player.prefetch();
        // If the player has no VolumeControl, it plays at the device's own level.
        VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(GameCanvas.volume);
        }
        return true;
    }

    public static void stopAndClose()
        throws MediaException
    {
        if (player == null) {
            return;
        }
        player.stop();
        player.deallocate();
        player.close();
        player = null;
    }

    public final boolean playLooped()
        throws MediaException
    {
        this.looping = true;
        // Plays the clip 10000 times rather than looping without end.
        this.player.setLoopCount(10000);
        this.player.start();
        return true;
    }

    public final boolean playOnce()
        throws MediaException
    {
        this.looping = false;
        this.player.setLoopCount(1);
        this.player.start();
        return true;
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // END_OF_MEDIA is compared by reference with the constant the player passes in.
        if ((event == PlayerListener.END_OF_MEDIA) && (!this.looping)) {
            try
            {
                stopAndClose();
            }
            catch (Exception e) {}
        }
    }
}

/*
 * Wraps one MMAPI Player for a single audio resource. load builds and prefetches the player,
 * setLoopCount and start play it, stop pauses it and release frees it. Every method except load
 * checks for a null player, so calls made before load or after release do nothing.
 */
package app.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer
{
    private Player player;

    public void load(String resourcePath)
    {
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(resourcePath);
            String mimeType = null;

            // The MIME type comes from a substring match on the path. MIDI and MP3 match in lower
            // or upper case, WAV only in lower case, and any other path passes a null type to
            // createPlayer.
            if ((resourcePath.indexOf(".mid") != -1) || (resourcePath.indexOf(".MID") != -1))
            {
                mimeType = "audio/midi";
            }
            else if (resourcePath.indexOf(".wav") != -1)
            {
                mimeType = "audio/x-wav";
            }
            else if ((resourcePath.indexOf(".mp3") != -1) || (resourcePath.indexOf(".MP3") != -1))
            {
                mimeType = "audio/mpeg";
            }

            player = Manager.createPlayer(inputstream, mimeType);
            // Realizing and then prefetching acquires the media resources now, so a later start
            // has less work to do.
            player.realize();
            player.prefetch();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void setLoopCount(int count)
    {
        // The loop count cannot be set while the player is closed or started.
        if ((player != null) && (player.getState() != Player.CLOSED) && (player.getState() != Player.STARTED))
        {
            player.setLoopCount(count);
        }
    }

    public void start()
    {
        try
        {
            // start is called only when the player is not already STARTED; from any other state it
            // moves the player to STARTED and playback begins.
            if ((player != null) && (player.getState() != Player.STARTED))
            {
                player.start();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void stop()
    {
        try
        {
            // stop leaves the player PREFETCHED, so a later start resumes it; any exception from
            // stop is ignored.
            if (player != null)
            {
                player.stop();
            }
        }
        catch (Exception ignored) {}
    }

    public void release()
    {
        try
        {
            if (player != null)
            {
                if (player.getState() == Player.STARTED)
                {
                    player.stop();
                }

                // The player is stopped first, then deallocate and close free its resources.
                // Setting the field to null makes the other methods no-ops until load runs again.
                player.deallocate();
                player.close();
                player = null;
            }
        }
        catch (Exception ignored) {}
    }
}

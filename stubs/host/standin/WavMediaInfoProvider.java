// Stands in for the device's media decoder: a MediaInfoProvider for Robolectric's ShadowMediaPlayer
// that reads each data source's length from the WAV header it fetches (http URL or file path).
package standin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class WavMediaInfoProvider implements ShadowMediaPlayer.MediaInfoProvider {

    /** Installs the provider; Robolectric resets it after each test, so call it in each test's setup. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new WavMediaInfoProvider());
    }

    /** A source whose WAV header can't be read gives null: ShadowMediaPlayer then refuses it. */
    @Override
    public MediaInfo get(DataSource source) {
        String location = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = location.contains("://") ? new URL(location).openStream() : new FileInputStream(location)) {
            return new MediaInfo(durationMs(new DataInputStream(in)), 0);
        } catch (IOException e) {
            return null;
        }
    }

    /** RIFF/WAVE: the "data" chunk's size over the "fmt " chunk's byte rate. */
    static int durationMs(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        int riffSize = le32(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII")) || riffSize < 4) {
            throw new IOException("not a WAV file");
        }
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            long size = le32(in) & 0xffffffffL;
            if (chunk.equals("fmt ")) {
                in.readFully(new byte[8]); // format, channels, sample rate
                byteRate = le32(in) & 0xffffffffL;
                in.readFully(new byte[(int) size - 12]);
            } else if (chunk.equals("data")) {
                if (byteRate == 0) {
                    throw new IOException("no fmt chunk before data");
                }
                return (int) (size * 1000 / byteRate);
            } else {
                in.readFully(new byte[(int) (size + (size & 1))]);
            }
        }
    }

    private static int le32(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }
}

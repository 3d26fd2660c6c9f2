package device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's microphone: the recorder (android.media.MediaRecorder) that the host,
 * Robolectric, uses in place of its own, which records nothing. Registered for every test in
 * src/test/resources/robolectric.properties. When a recording stops it writes the output file it
 * was given: an MPEG-4 audio file holding silence. While recording, the level it reports is a
 * steady speaking voice.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private static final int SPEAKING_AMPLITUDE = 6000;

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // an "ftyp" box naming the M4A brand, then an "mdat" box of 1 KB of silence
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0,
                    'M', '4', 'A', ' ', 'i', 's', 'o', 'm', 0, 0, 0x04, 0x08, 'm', 'd', 'a', 't'});
            out.write(new byte[1024]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        // This is always the same value, whereas a real recorder returns the peak since the
        // previous call, and 0 on the first call.
        return SPEAKING_AMPLITUDE;
    }
}

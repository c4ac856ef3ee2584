/*
 * Wraps one MediaRecorder at a time. startRecord stops any running recording, then prepares and
 * starts a new one; stopRecord ends and releases it. A non-null recorder field is what marks a
 * recording in progress.
 */
package tai.toupinno.vedioedit.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to a file with MediaRecorder.
 */
public class AudioRecorder {
    private MediaRecorder recorder;

    public void startRecord(File file) throws IOException {
        stopRecord();
        MediaRecorder mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and file, all
        // before prepare().
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure the half-set-up recorder is released and the field stays null, so
            // isRecording() reports false.
            mediaRecorder.release();
            throw e;
        }
        recorder = mediaRecorder;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the file is then empty.
            e.printStackTrace();
        }
        // release() runs even when stop() threw. Clearing the field makes a second stopRecord a
        // no-op.
        recorder.release();
        recorder = null;
    }
}

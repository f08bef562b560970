/*
 * Wraps one MediaRecorder that writes AAC into an MPEG-4 file in the cache directory, reached
 * through a binder that hands callers the service object itself. The recorder, its output file and
 * the started and paused flags are the shared state. startRecording fills them only on success,
 * and pause and resume flip paused. stopRecording releases the recorder and clears the flags, and
 * it keeps the file unless stop failed. getRecordedFilePath and onDestroy both stop first.
 */
package lv.inbox.v2.compose.services

import android.app.Service
import android.content.Intent
import android.media.MediaRecorder
import android.os.Binder
import android.os.Build
import android.os.IBinder
import java.io.File
import timber.log.Timber

/**
 * Records the voice message of the compose screen into an AAC file in the cache; the screen binds
 * to it while the recorder is shown and attaches the file when the user sends it.
 */
class AudioRecordService : Service() {

    inner class AudioRecorderServiceBinder : Binder() {
        val service: AudioRecordService
            get() = this@AudioRecordService
    }

    private val binder = AudioRecorderServiceBinder()
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var started = false
    private var paused = false

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        stopRecording()
        super.onDestroy()
    }

    fun isRecordingStarted(): Boolean = started

    fun isPaused(): Boolean = paused

    fun startRecording() {
        if (started) return
        // The name comes from the current millisecond, so each start writes a new file.
        val file = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(this)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // State is set only after start succeeds; on failure started stays false, so a later
            // call can try again.
            recorder = mediaRecorder
            outputFile = file
            started = true
            paused = false
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Recording could not start")
            // This recorder never reached the field that stopRecording releases, so it is freed
            // here.
            mediaRecorder.release()
        }
    }

    fun pauseRecorder() {
        if (!started || paused) return
        recorder?.pause()
        paused = true
    }

    fun resumeRecorder() {
        // stopRecording clears paused, so resuming after a stop does nothing.
        if (!paused) return
        recorder?.resume()
        paused = false
    }

    fun stopRecording() {
        // With nothing to stop it returns at once, so the stops from onDestroy and
        // getRecordedFilePath can repeat.
        val mediaRecorder = recorder ?: return
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // Stopping right after the start leaves no valid file.
            Timber.tag(TAG).w(e, "Recording stopped before any data")
            // Clearing the file makes getRecordedFilePath return null for this take.
            outputFile?.delete()
            outputFile = null
        } finally {
            mediaRecorder.release()
            recorder = null
            started = false
            paused = false
        }
    }

    fun stopRecorderService() {
        stopSelf()
    }

    /** The file recorded so far; stops the recorder first so the file is complete. */
    fun getRecordedFilePath(): String? {
        if (recorder != null) stopRecording()
        return outputFile?.takeIf { it.exists() }?.absolutePath
    }

    companion object {
        private const val TAG = "AudioRecordService"
    }
}

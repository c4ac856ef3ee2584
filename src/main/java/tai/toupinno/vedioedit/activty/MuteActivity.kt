/*
 * Previews the chosen video in a loop with a mute toggle, and on save writes a copy with its audio
 * removed. init sets up the top bar and stops early if checkVideoPath fails; otherwise setupPlayer
 * wires the VideoView. The prepared listener stores the MediaPlayer, which the mute button uses to
 * silence the preview. seekPosition carries the playback point across onPause and onResume.
 * doProcess uses the button's selected state to decide whether to run ffmpeg, then hands the
 * result path to createProcessCallback.
 */
package tai.toupinno.vedioedit.activty

import Jni.FFmpegCmd
import Jni.VideoUitls
import android.content.Context
import android.media.MediaPlayer
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaUtils
import java.io.File
import org.jetbrains.anko.startActivity
import red.phones.tpop.R
import tai.toupinno.vedioedit.App

class MuteActivity : ProcessActivity() {
    private var mediaPlayer: MediaPlayer? = null
    private var seekPosition = 0

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context, path: String, title: String) {
            context.startActivity<MuteActivity>("videoPath" to path, "title" to title)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_fun_mute
    }

    override fun init() {
        initTopBar(findViewById<QMUITopBarLayout>(R.id.topbar))
        // If the path check fails, neither the player nor the banners are set up.
        if (!checkVideoPath()) return

        setupPlayer()
        showBannersIfDue(findViewById<FrameLayout>(R.id.adRoot), findViewById<FrameLayout>(R.id.adMediumView))
    }

    private fun setupPlayer() {
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp: MediaPlayer ->
            if (!findViewById<VideoView>(R.id.videoView).isPlaying) {
                findViewById<VideoView>(R.id.videoView).seekTo(seekPosition)
                findViewById<VideoView>(R.id.videoView).start()
            }
            // mediaPlayer stays null until the video is prepared, so a mute tap before that
            // changes only the button and its icon.
            mediaPlayer = mp
        }
        playLooped(findViewById<VideoView>(R.id.videoView), videoPath)

        findViewById<QMUIAlphaImageButton>(R.id.ibMute).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.ibMute).isSelected =
                !findViewById<QMUIAlphaImageButton>(R.id.ibMute).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.ibMute).isSelected) {
                findViewById<QMUIAlphaImageButton>(R.id.ibMute).setImageResource(R.mipmap.ic_mute_c)
                // This silences only the preview; the saved file loses its audio through the
                // ffmpeg command in doProcess.
                mediaPlayer?.setVolume(0f, 0f)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ibMute).setImageResource(R.mipmap.ic_mute)
                // The player's volume is relative to the stream's, so full volume restores it.
                mediaPlayer?.setVolume(1f, 1f)
            }
        }
    }

    override fun doProcess() {
        // The button's selected state is the only record of the mute choice, so saving with mute
        // off changes nothing and just shows a toast.
        if (!findViewById<QMUIAlphaImageButton>(R.id.ibMute).isSelected) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        showProgressDialogNotCancelable("处理中...")
        val outputDir = App.getContext().saveDir
        val vidName = MediaUtils.getUniqueName()
        // The extension of the file's name, so "/sdcard/clip.mp4" gives ".mp4".
        val ext = "." + File(videoPath).extension
        // For saveDir "/out", unique name "abc" and source "/sdcard/clip.mp4", this gives
        // "/out/video_abc.mp4".
        val outputPath = "${outputDir}/video_$vidName$ext"

        // In ffmpeg syntax, the video stream is copied without re-encoding and -an drops all
        // audio. The arguments go as a list, so a path with spaces stays one argument.
        val cmd = arrayOf("ffmpeg", "-i", videoPath, "-vcodec", "copy", "-an", outputPath)
        // The callback from createProcessCallback receives outputPath, the file this command
        // writes.
        FFmpegCmd.exec(
            cmd,
            VideoUitls.getDuration(videoPath),
            createProcessCallback(outputPath)
        )
    }

    override fun onPause() {
        // The position is saved only while the video is playing, so pausing an already paused view
        // keeps the earlier seekPosition.
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            seekPosition = findViewById<VideoView>(R.id.videoView).currentPosition
            findViewById<VideoView>(R.id.videoView).pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).seekTo(seekPosition)
            findViewById<VideoView>(R.id.videoView).start()
        }
    }
}

/*
 * Plays one video in a looping preview, lets the user turn the preview in 90-degree steps, and on
 * save writes a rotated copy through EpEditor. The TextureView surface callbacks drive playback:
 * when the surface appears a MediaPlayer is built and prepared, the view is squared and the frame
 * fitted inside it, and when the surface goes away the player is released. The rotate button and
 * saveRotatedVideo share the rotation field, which turns the on-screen angle into the amount
 * passed to the editor. The top-bar back button offers to record the video path as a draft before
 * closing.
 */
package tai.toupinno.vedioedit.activty

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaUtils

import java.io.File

import org.jetbrains.anko.startActivity
import org.litepal.LitePal

import red.phones.tpop.R

import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ViewIds
import tai.toupinno.vedioedit.ad.AdBaseActivity
import tai.toupinno.vedioedit.entity.ZpModel
import tai.toupinno.vedioedit.util.TimeUtils

class RotateActivity : AdBaseActivity(), TextureView.SurfaceTextureListener {
    /**
     * Both are null until the TextureView surface exists and again after it is destroyed, so each
     * use checks player first.
     */
    private var surface: Surface? = null
    private var player: MediaPlayer? = null
    /**
     * Assigned in init; the draft, playback and save paths all read it.
     */
    private lateinit var videoPath: String

    //播放位置
    private var playPosition = 100
    //旋转角度
    private var rotation = 360

    override fun getLayoutResId(): Int {
        return R.layout.activity_fun_rotate
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle(intent.getStringExtra("title"))
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("是否保存到草稿箱？")
            // Cancel closes the screen without touching the draft table.
            builder.addAction(
                "取消"
            ) { dialog, index ->
                dialog.dismiss()
                finish()
            }
            // Reuses the draft row with the same path if one exists, so saving twice updates it
            // rather than adding a second row; type 0 and the current time are written before
            // save().
            builder.addAction("确定") { dialog, index ->
                val zpModel =
                    LitePal.where("path = ?", videoPath).findFirst(ZpModel::class.java)
                        ?: ZpModel()
                zpModel.path = videoPath
                zpModel.type = 0
                zpModel.time = TimeUtils.getCurrentTime()
                zpModel.save()
                finish()
                hideLoading()
            }
            builder.show()
        }

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton(
            "保存",
            R.id.qmui_dialog_edit_right_icon
        ).setOnClickListener {
            saveRotatedVideo()
        }
        // Throws if the "videoPath" extra is absent; launch() always supplies it.
        videoPath = intent.getStringExtra("videoPath")!!
        // bindViews runs after videoPath is set, so the surface listener it installs never sees
        // the field unassigned.
        bindViews()
        showBannersIfDue(
            findViewById<FrameLayout>(ViewIds.ad_banner),
            findViewById<FrameLayout>(ViewIds.ad_banner_view)
        )
    }

    private fun bindViews() {
        findViewById<TextureView>(ViewIds.texture_view).surfaceTextureListener =
            this
        findViewById<ImageView>(ViewIds.iv_rotate).setColorFilter(Color.parseColor("#ffffff"))
        // Each tap turns the preview 90 degrees less: rotation goes 360, 270, 180, 90, 0 and the
        // view takes that angle; at 0 the field wraps back to 360, which looks the same as 0. Taps
        // before a player exists are ignored.
        findViewById<ImageView>(ViewIds.iv_rotate).setOnClickListener {
            if (player != null) {
                rotation -= 90
                findViewById<TextureView>(ViewIds.texture_view).rotation = rotation.toFloat()
                if (rotation <= 0) {
                    rotation = 360
                }
            }
        }
    }

    override fun onPause() {
        // The position is recorded only while playing, so pausing an already paused player keeps
        // the earlier value, which starts at 100 ms.
        if (player != null && player!!.isPlaying) {
            playPosition = player!!.currentPosition //记录当前播放进度
            player!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes from the stored position only when the player survived the pause; if the surface
        // was destroyed meanwhile, player is null and playback begins again from the new surface.
        if (player != null && !player!!.isPlaying) {
            player!!.seekTo(playPosition)
            player!!.start()
        }
    }

    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        i: Int,
        i1: Int
    ) {
        println("onSurfaceTextureAvailable")
        surface =
            Surface(surfaceTexture)
        // A fresh player is made for each surface, matching the release in
        // onSurfaceTextureDestroyed.
        player = MediaPlayer()
        player!!.setDataSource(videoPath)
        player!!.setSurface(surface)
        // Once prepared, the view is squared and the frame fitted before playback starts, since
        // fitVideoToView reads the video size from the player.
        player!!.setOnPreparedListener { mediaPlayer: MediaPlayer ->
            fitVideoToView()
            if (!player!!.isPlaying) {
                player?.start()
            }
        }
        // Playback loops: at the end it seeks to 0 and starts again.
        player!!.setOnCompletionListener { mediaPlayer: MediaPlayer ->
            println("setOnCompletionListener")
            player?.seekTo(0)
            player?.start()
        }
        // prepare() is the blocking form and runs on the thread delivering this surface callback.
        player!!.prepare()
    }

    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        i: Int,
        i1: Int
    ) {
        println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        println("onSurfaceTextureDestroyed")
        surface = null
        // Released whether playing or paused by onPause; a new player is made when the surface
        // returns.
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        println("onSurfaceTextureUpdated")
    }

    /**
     * Resizes the view to a square whose side S is the shorter of its current width and height,
     * then builds a transform that undoes the default stretch of the video to the view (preScale
     * by video size over S), centers it (preTranslate), and scales it by the smaller of S/width
     * and S/height about the center so the whole frame fits. For a 1080x1920 view and a 1920x1080
     * video, S is 1080, the factors are 0.5625 and 1, and the frame shows as 1080x607.5, centered.
     * A square view keeps the same bounds when turned by 90 degrees.
     */
    private fun fitVideoToView() {
        val shortSideSquareSize =
            Math.min(findViewById<TextureView>(ViewIds.texture_view).width, findViewById<TextureView>(ViewIds.texture_view).height)
                .toFloat()
        val params = findViewById<TextureView>(ViewIds.texture_view).layoutParams as FrameLayout.LayoutParams
        params.width = shortSideSquareSize.toInt()
        params.height = shortSideSquareSize.toInt()
        findViewById<TextureView>(ViewIds.texture_view).layoutParams = params
        val videoWidth = player!!.videoWidth.toFloat()
        val videoHeight = player!!.videoHeight.toFloat()
        val scaleVideoToSquareX = shortSideSquareSize / videoWidth
        val scaleVideoToSquareY = shortSideSquareSize / videoHeight
        val matrix = Matrix()
        matrix.preTranslate(
            (shortSideSquareSize - videoWidth) / 2f,
            (shortSideSquareSize - videoHeight) / 2f
        )
        matrix.preScale(videoWidth / shortSideSquareSize, videoHeight / shortSideSquareSize)
        // Picks the smaller factor, so the longer video side fills the square and the other side
        // leaves bands.
        if (scaleVideoToSquareX >= scaleVideoToSquareY) {
            matrix.postScale(
                scaleVideoToSquareY,
                scaleVideoToSquareY,
                shortSideSquareSize / 2,
                shortSideSquareSize / 2
            )
        } else {
            matrix.postScale(
                scaleVideoToSquareX,
                scaleVideoToSquareX,
                shortSideSquareSize / 2,
                shortSideSquareSize / 2
            )
        }
        findViewById<TextureView>(ViewIds.texture_view).setTransform(matrix)
        findViewById<TextureView>(ViewIds.texture_view).postInvalidate()
    }

    /**
     * 保存旋转的视频
     */
    private fun saveRotatedVideo() {
        // Converts the on-screen angle into the amount to apply: after one tap rotation is 270, so
        // 90 is passed; after four taps it is back at 360, and 0 means nothing to save. Possible
        // values are 90, 180 and 270.
        val rotate = 360 - rotation
        if (rotate == 0) {
            Toast.makeText(this, "未操作，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        if (player != null && player!!.isPlaying) {
            player!!.pause()
        }
        showProgressDialog("正在处理")
        // The copy keeps the source extension and gets a unique name in the app's video dir, so
        // the source file is left as it is.
        val output =
            App.getContext().getVideoDir() + "/video_" + MediaUtils.getUniqueName() + "." + File(videoPath).extension
        val input = EpVideo(videoPath)
        input.rotation(rotate, false)
        // The editor's callbacks are wrapped in runOnUiThread so dialog, toast and finish calls
        // run on the main thread whichever thread reports.
        EpEditor.exec(
            input,
            EpEditor.OutputOption(output),
            object : OnEditorListener {
                // onFailure() is the failure path: it shows the failure toast and keeps the activity open.
                override fun onFailure() {
                    runOnUiThread {
                        hideLoading()
                        // The partial output is passed to the media-store, album and file delete
                        // helpers, so a failed run leaves no file behind.
                        MediaUtils.deleteFromMediaStore(activityRef, output)
                        MediaUtils.deleteFromAlbum(activityRef, output)
                        FileUtils.delete(output)
                        Toast.makeText(
                            activityRef,
                            "处理失败，可能格式不支持或已处理过！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // onSuccess() is the success path; it closes the screen after the toast.
                override fun onSuccess() {
                    runOnUiThread {
                        hideLoading()
                        // The album is refreshed with the new file before the screen closes.
                        MediaUtils.refreshAlbum(
                            activityRef,
                            output
                        )
                        Toast.makeText(
                            this@RotateActivity.applicationContext,
                            "保存成功~",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }

                override fun onProgress(v: Float) {}
            })
    }

    companion object {
        /**
         * Supplies both extras that init reads; the title goes to the top bar.
         */
        fun launch(context: Context, path: String, title: String) {
            context.startActivity<RotateActivity>(
                "videoPath" to path,
                "title" to title
            )
        }
    }
}

/*
 * Plays one picked video on a loop, lets the user trim it with a crop seek bar, place watermark
 * and text stickers on a sticker view and mute playback, then hands a video to TPActivity with
 * TYPE 2. processAndProject picks one of three paths: with stickers present it renders them to a
 * PNG on a worker thread and burns that image in through EpEditor; with an untouched trim range it
 * forwards the original model; otherwise it only clips. runEdit writes the result into the app's
 * video directory and, on success, points the model at the new file before starting TPActivity.
 * The MediaPlayer captured in the prepared callback is shared by mute, pause and resume.
 */
package tai.toupinno.vedioedit.activty

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaPlayer
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import VideoHandle.EpDraw
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.zero.magicshow.stickers.StickerUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_video_tp.*
import org.jetbrains.anko.startActivity
import red.phones.tpop.R
import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ad.AdBaseActivity
import tai.toupinno.vedioedit.b.ColorAdapter
import tai.toupinno.vedioedit.b.WatermarkAdapter
import tai.toupinno.vedioedit.util.MathUtils
import tai.toupinno.vedioedit.util.TimeUtils

class VideoTPActivity : AdBaseActivity() {

    /**
     * Stays null until the VideoView reports prepared, so mute taps before that do nothing and the
     * null-safe pause and start calls are skipped.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The first entry of MODEL_LIST. A successful edit overwrites its path and name, so any later
     * projection from this screen starts from the edited file.
     */
    private lateinit var model: MediaModel

    override fun getLayoutResId(): Int = R.layout.activity_video_tp

    override fun init() {
        topbar.setTitle("视频投屏")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topbar.addRightTextButton("投屏", R.id.topbar_right_btn)
            .setOnClickListener { processAndProject() }

        // A missing extra becomes an empty list, so the check below closes the screen instead of
        // failing.
        val models = intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST")
            ?: ArrayList()
        if (models.size == 0) {
            ToastUtils.showShort("请选择视频")
            finish()
            return
        }
        model = models[0]
        video_view.setVideoPath(model.path)
        video_view.start()
        // Looping can only be set on the player, which exists only once this callback fires.
        video_view.setOnPreparedListener {
            mediaPlayer = it
            it.start()
            it.isLooping = true
        }
        iv_state.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                iv_state.setImageResource(R.mipmap.ic_play)
            } else {
                video_view.start()
                iv_state.setImageResource(R.mipmap.ic_pause)
            }
        }
        iv_crop.setOnClickListener {
            video_crop_seek_bar.visibility = if (video_crop_seek_bar.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        iv_watermark.setOnClickListener { showBottomToTop(rl_watermark) }
        iv_text.setOnClickListener { showBottomToTop(rl_text) }
        // iv_mute's selected state is the mute flag. It changes only the playback volume here and
        // is passed to TPActivity as IS_MUTE.
        iv_mute.setOnClickListener {
            if (mediaPlayer != null) {
                if (iv_mute.isSelected) {
                    ToastUtils.showShort("取消静音")
                    mediaPlayer!!.setVolume(1F, 1F)
                } else {
                    ToastUtils.showShort("已静音")
                    mediaPlayer!!.setVolume(0F, 0F)
                }
                iv_mute.isSelected = !iv_mute.isSelected
            }
        }

        initCropBar()
        initWatermarkPanel()
        initTextPanel()
        showBannersIfDue(ad_container, ad_container_2)
    }

    private fun processAndProject() {
        // Playback is paused before processing. Both failure paths call start again.
        mediaPlayer?.pause()
        showProgressDialogNotCancelable("正在处理视频")
        // Stickers are checked first, so they take priority over the plain paths; the sticker path
        // applies any trim itself.
        if (!sticker_view.isEmpty()) {
            hideTopToBottom(rl_watermark)
            hideTopToBottom(rl_text)
            Thread(Runnable { saveStickerBitmap() }).start()
            return
        }
        // Slider values are in milliseconds, like the VideoView duration. Left 0 and right 29995
        // against a 30000 duration gives a gap of 5, which is within 10, so the original file is
        // projected without editing.
        if (video_crop_seek_bar.leftSlideSecond <= 0
            && abs(video_crop_seek_bar.rightSlideSecond - video_view.duration) <= 10
        ) {
            dismissProgressDialog()
            startActivity<TPActivity>(
                "MODEL" to model,
                "TYPE" to 2,
                "IS_MUTE" to iv_mute.isSelected
            )
            return
        }

        val arg = EpVideo(model.path)
        // clip takes a start and a length in seconds: left 2000 and right 8000 give clip(2.0,
        // 6.0).
        val arg2 = (video_crop_seek_bar.leftSlideSecond / 1000f)
        arg.clip(
            arg2,
            video_crop_seek_bar.rightSlideSecond / 1000f - arg2
        )
        runEdit(arg)
    }


    private fun showBottomToTop(view: View) {
        QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun hideTopToBottom(view: View) {
        QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Runs on a worker thread and hands its EpVideo back to the UI thread. The rendered sticker
     * layer is scaled to the video's pixel size so it can be drawn at 0,0 over the whole frame.
     * For example, a 960-wide view bitmap with a 1920-wide video gives a horizontal ratio of 2.0.
     */
    private fun saveStickerBitmap() {
        try {
            sticker_view.setLocked(true)
            val stickerBitmap = sticker_view.createBitmap()
            val matrix = Matrix()
            val ratioWidth = model.width * 1f / stickerBitmap.width
            val ratioHeight = model.height * 1f / stickerBitmap.height
            matrix.postScale(ratioWidth, ratioHeight)
            val scaledStickerBitmap = Bitmap.createBitmap(
                stickerBitmap,
                0, 0, stickerBitmap.width, stickerBitmap.height, matrix, true
            )
            //保存图片
            val stickerPic =
                File(App.getContext().getSaveDir(), "${System.currentTimeMillis()}.png")
            val fos = FileOutputStream(stickerPic)
            scaledStickerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            sticker_view.setLocked(false)
            // The overlay PNG must be fully written before EpEditor reads it, which is why the
            // edit starts only after the file is closed.
            runOnUiThread {
                val arg = EpVideo(model.path)
                arg.addDraw(
                    EpDraw(
                        stickerPic.absolutePath,
                        0,
                        0,
                        model.width.toFloat(),
                        model.height.toFloat(),
                        false
                    )
                )
                // This is the same untouched-range test as in processAndProject, inverted, so a
                // clip is added only when the user has moved a slider.
                if (video_crop_seek_bar.leftSlideSecond > 0
                    || abs(video_crop_seek_bar.rightSlideSecond - video_view.duration) > 10
                ) {
                    val arg2 = (video_crop_seek_bar.leftSlideSecond / 1000f)
                    arg.clip(
                        arg2,
                        (video_crop_seek_bar.rightSlideSecond / 1000f) - arg2
                    )
                }
                runEdit(arg)
            }
        } catch (e: Exception) {
            runOnUiThread {
                dismissProgressDialog()
                ToastUtils.showShort("视频编辑失败")
                mediaPlayer?.start()
            }
        }
    }

    /**
     * The output name is made unique through MediaUtils, and a failed run deletes whatever partial
     * file was written at outPath.
     */
    private fun runEdit(arg: EpVideo) {
        val fileName = "video_${MediaUtils.getUniqueName()}.mp4"
        val outPath = App.getContext().getVideoDir() + "/$fileName"
        EpEditor.exec(arg, EpEditor.OutputOption(outPath), object : OnEditorListener {

            override fun onFailure() {
                MediaUtils.deleteFile(outPath)
                runOnUiThread {
                    dismissProgressDialog()
                    ToastUtils.showShort("视频编辑失败")
                    mediaPlayer?.start()
                }
            }

            override fun onSuccess() {
                runOnUiThread {
                    dismissProgressDialog()
                    // From here on the model describes the edited output, which is what TPActivity
                    // receives.
                    model.name = fileName
                    model.path = outPath
                    startActivity<TPActivity>(
                        "MODEL" to model,
                        "TYPE" to 2,
                        "IS_MUTE" to iv_mute.isSelected
                    )
                }
            }

            // Progress is ignored, so the non-cancelable dialog stays up until onSuccess or
            // onFailure.
            override fun onProgress(time: Float) {

            }

        })
    }

    private fun initTextPanel() {
        iv_keyboard.setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(et_sticker_text)
            hideTopToBottom(rl_text)
        }
        btn_confirm.setOnClickListener {
            val sticker = et_sticker_text.text.toString()
            if (sticker.isEmpty()) {
                // Empty input shows the field's hint as a tip and adds nothing.
                showSuccessTip(topbar, et_sticker_text.hint.toString())
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(et_sticker_text)
            hideTopToBottom(rl_text)
            // Colour, typeface and alpha are read from the preview text view, so the sticker
            // matches what the panel showed.
            StickerUtils.addTextSticker(
                sticker_view,
                sticker,
                tv_sticker.currentTextColor,
                tv_sticker.typeface,
                tv_sticker.alpha
            )
        }
        val colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.selectItem(position)) {
                tv_sticker.setTextColor(colorAdapter.getItem(position))
            }
        }
        rv_color.layoutManager = GridLayoutManager(hostActivity, 10)
        rv_color.adapter = colorAdapter
        (rv_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        et_sticker_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Keeps the preview text in step with every edit, including deleting everything.
                tv_sticker.text = et_sticker_text.text
            }

        })
        sb_highlight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // The seek bar's 0 to 255 progress is converted through MathUtils.div, and the
                // same value is shown in tv_alpha and used as the preview's alpha.
                val alpha = MathUtils.div(progress, 255, 1).toFloat()
                tv_alpha.text = "透明度:$alpha"
                tv_sticker.alpha = alpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    private fun initCropBar() {
        // The crop bar receives the same file and model.duration as its maximum interval. This
        // must run before any trim values are read in processAndProject.
        video_crop_seek_bar.videoUri = Uri.parse(model.path)
        video_crop_seek_bar.cropMaxInterval = model.duration
    }

    private fun initWatermarkPanel() {
        iv_close_wartermark.setOnClickListener { hideTopToBottom(rl_watermark) }
        iv_confirm_watermark.setOnClickListener {
            hideTopToBottom(
                rl_watermark
            )
        }
        val waterAdapter = WatermarkAdapter()
        // The click position indexes TimeUtils.getWatermarkList() directly, so the adapter's items
        // must be in the same order as that list.
        waterAdapter.setOnItemClickListener { _, _, position ->
            StickerUtils.addImageSticker(
                sticker_view,
                TimeUtils.getWatermarkList()[position]
            )
        }
        rv_watermark.layoutManager = GridLayoutManager(this, 5)
        rv_watermark.adapter = waterAdapter
    }
}

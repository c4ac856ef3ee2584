/*
 * Screen that casts local media through the app-wide castManager and offers basic remote play and
 * mute controls. init reads TYPE from the intent and picks one path: an image list cast one item
 * at a time, optionally as a timed slideshow, a single video, or a single audio file. Each path
 * builds a MediaInfo, sets it on castManager, then calls startCast. Only a success callback sets
 * casting, which gates togglePlayback and decides whether leaving the screen asks for confirmation
 * and a stop. The play and mute buttons get listeners only on the video and audio paths.
 */
package tai.toupinno.vedioedit.activty

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaModel
import com.toupin.lib.screening.bean.MediaInfo
import com.toupin.lib.screening.listener.ControlCallback

import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service
import org.fourthline.cling.support.model.PositionInfo

import red.phones.tpop.R

import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ViewIds
import tai.toupinno.vedioedit.ad.AdBaseActivity

class TPActivity : AdBaseActivity() {

    /**
     * Taken from the TYPE extra: 1 is images, 2 video, 3 audio. It is also copied into every
     * MediaInfo sent.
     */
    private var mediaType = 0
    /**
     * Raw AUTO_PLAY value, turned into intervalMillis by computeInterval.
     */
    private var autoPlayMode = 0
    private var modelList = ArrayList<MediaModel>()
    /**
     * Position in modelList of the image the next castCurrentImage call sends. Only the image
     * success callback advances it.
     */
    private var currentIndex = 0
    private var model: MediaModel? = null
    /**
     * Starts from IS_MUTE on the video path and is flipped by toggleMute before the device
     * answers.
     */
    private var muted = false
    /**
     * Local view of the remote play state. togglePlayback flips it and the icon before pause or
     * play is answered, and the callbacks leave it unchanged.
     */
    private var playing = false
    /**
     * Set true only in a startCast success callback. Nothing here sets it back to false.
     */
    private var casting = false
    /**
     * Zero means no slideshow; any positive value is the delay between images.
     */
    private var intervalMillis: Long = 0

    override fun getLayoutResId(): Int = R.layout.activity_tp

    /**
     * Keeps the screen on during the cast, then branches on TYPE. An unknown TYPE, an empty list
     * or a missing model leaves the screen without a cast or progress dialog.
     */
    override fun init() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { onBackClicked(it) }

        showBannersIfDue(
            findViewById<FrameLayout>(ViewIds.bannerView), findViewById<ViewGroup>(R.id.bannerView2)
        )

        mediaType = intent.getIntExtra("TYPE", 0)
        when (mediaType) {
            1 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("投图片")
                modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
                // Returning before the progress dialog means an empty list casts nothing and shows
                // no spinner.
                if (modelList.size == 0) return
                autoPlayMode = intent.getIntExtra("AUTO_PLAY", 0)
                showProgressDialog("正在准备投屏")
                // This must run before castCurrentImage, because the success callback reads
                // intervalMillis to decide whether to advance.
                computeInterval()
                castCurrentImage()
            }

            2 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("投视频")
                model = intent.getParcelableExtra("MODEL")
                if (model == null) return
                muted = intent.getBooleanExtra("IS_MUTE", false)
                showProgressDialog("正在准备投屏")
                castVideo()
            }

            3 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("投音频")
                model = intent.getParcelableExtra("MODEL")
                if (model == null) return
                showProgressDialog("正在准备投屏")
                castAudio()
            }
        }
    }

    /**
     * Maps the AUTO_PLAY mode to a delay; for example, mode 2 gives 5000 ms. Any value outside 1
     * to 5, including the default 0, gives 0 and disables auto-advance.
     */
    private fun computeInterval() {
        intervalMillis = when (autoPlayMode) {
            1 -> 3000
            2 -> 5000
            3 -> 8000
            4 -> 10000
            5 -> 15000
            else -> 0
        }
    }

    private fun onBackClicked(view: View?) {
        onBackPressed()
    }

    override fun showProgressDialog(message: String) {
        super.showProgressDialog(message)
    }

    private fun hideProgress() {
        dismissProgressDialog()
    }

    override fun handleExit() {
        // While a cast is active, exiting needs confirmation and a stop. The screen closes once the
        // stop is answered; a failed stop says so first.
        if (casting) {
            QMUIDialog.MessageDialogBuilder(this).setMessage("是否退出投屏？").addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }.addAction("确定") { dialog, _ ->
                dialog.dismiss()
                App.getContext().castManager.stop(object : ControlCallback {
                    override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {}
                    override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {
                        ToastUtils.showShort("投屏错误，请重试")
                        // Reusing onSuccess means a failed stop still closes the screens, just
                        // after the error toast.
                        onSuccess(service)
                    }
                    override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {
                        // Any open ImageTPActivity and VideoTPActivity are finished together with
                        // this screen.
                        ActivityUtils.finishActivity(ImageTPActivity::class.java)
                        ActivityUtils.finishActivity(VideoTPActivity::class.java)
                        finish()
                    }
                })
            }.show()
        } else {
            // With no active cast, the screen exits at once, without a dialog or a stop request.
            ActivityUtils.finishActivity(ImageTPActivity::class.java)
            ActivityUtils.finishActivity(VideoTPActivity::class.java)
            super.handleExit()
        }
    }

    /**
     * Shows the current image locally, sends its MediaInfo, and starts the cast. On the slideshow
     * path, every success schedules the next call, so the loop keeps going until a cast fails or
     * the screen finishes.
     */
    private fun castCurrentImage() {
        try {
            val item = modelList[currentIndex]
            val imageUrl = item.getPath()
            Glide.with(hostActivity).load(imageUrl).into(findViewById<ImageView>(ViewIds.ivCover))

            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(imageUrl)) {
                // The path is encoded as UTF-8 bytes, and NO_WRAP keeps the Base64 on one line.
                // With an empty path, both URL fields stay unset, while the name and type are
                // still filled in.
                val encoded = Base64.encodeToString(imageUrl.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                mediaInfo.setBase64Url(encoded)
                mediaInfo.setSourceUrl(imageUrl)
            }
            mediaInfo.setName(modelList[currentIndex].getName())
            mediaInfo.setMediaType(mediaType)
            // MediaInfo is set on castManager before startCast is called.
            App.getContext().castManager.setMediaInfo(mediaInfo)

            App.getContext().castManager.startCast(object : ControlCallback {
                override fun onReceived(service: ActionInvocation<*>?, vararg extra: Any) {
                    Log.i("8899", "onReceived: $extra")
                }

                // A failed start closes the screen after the toast, so this path does not retry.
                override fun onError(service: ActionInvocation<*>?, code: Int, reason: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideProgress()
                }

                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideProgress()
                    casting = true

                    // Slideshow: move to the next image (wrapping around) and cast it after the interval
                    if (mediaType == 1 && intervalMillis > 0) {
                        // The index wraps to the start. With three images it runs 0, 1, 2, 0, and
                        // so on. It is advanced before the delay, so the delayed call sends the
                        // following image.
                        if (currentIndex == modelList.size - 1) {
                            currentIndex = 0
                        } else {
                            currentIndex++
                        }
                        // postDelayed on a view runs resumeSlideshow on the UI thread after
                        // intervalMillis.
                        findViewById<QMUITopBarLayout>(ViewIds.topBar).postDelayed({ resumeSlideshow() }, intervalMillis)
                    }
                }
            })
        } catch (ignored: Exception) {
        }
    }

    private fun resumeSlideshow() {
        // A slideshow step still pending when the screen closes casts nothing.
        if (!isFinishing) castCurrentImage()
    }

    /**
     * Like the image path, but Glide loads a preview from the video path, and the controller panel
     * is shown.
     */
    private fun castVideo() {
        try {
            findViewById<ConstraintLayout>(ViewIds.clVideoController).visibility = View.VISIBLE
            val videoUrl = model!!.getPath()
            Glide.with(hostActivity).load(videoUrl).into(findViewById<ImageView>(ViewIds.ivCover))

            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(videoUrl)) {
                val encoded = Base64.encodeToString(videoUrl.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                mediaInfo.setBase64Url(encoded)
                mediaInfo.setSourceUrl(videoUrl)
            }
            mediaInfo.setName(model!!.getName())
            mediaInfo.setMediaType(mediaType)
            App.getContext().castManager.setMediaInfo(mediaInfo)

            App.getContext().castManager.startCast(object : ControlCallback {
                // One-shot position query. Only a PositionInfo in the first extra is logged, and
                // nothing else reads it.
                private fun queryPosition() {
                    App.getContext().castManager.getPositionInfo(object : ControlCallback {
                        override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {
                            // Checking the size and type keeps an empty or differently typed
                            // extras array from throwing.
                            if (extra.isNotEmpty() && extra[0] is PositionInfo) {
                                val position = extra[0] as PositionInfo
                                LogUtils.i(position)
                            }
                        }

                        override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {}
                        override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                    })
                }

                override fun onReceived(service: ActionInvocation<*>?, vararg extra: Any) {
                    Log.i("8899", "onReceived: $extra")
                }

                override fun onError(service: ActionInvocation<*>?, code: Int, reason: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideProgress()
                }

                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideProgress()
                    casting = true
                    playing = true

                    // The IS_MUTE request is applied only after startCast succeeds. NoOpCallback
                    // is used because the answer is not used.
                    if (muted) {
                        ToastUtils.showShort("已静音播放")
                        App.getContext().castManager.setMute(muted, NoOpCallback())
                    }

                    // The position is queried once, 3000 ms after the start succeeds; it is not
                    // polled repeatedly.
                    findViewById<ImageView>(ViewIds.ivPlay).postDelayed({ queryPosition() }, 3000)
                }
            })

            // The listeners are attached right after startCast is called, without waiting for
            // success. togglePlayback ignores taps until casting is true.
            findViewById<ImageView>(ViewIds.ivPlay).setOnClickListener { togglePlayback(it) }
            findViewById<ImageView>(ViewIds.ivMute).setOnClickListener { toggleMute(it) }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Switches between pause and play based on the local flag. For example, a tap while playing
     * sets the play icon and sends pause. Results are not checked.
     */
    private fun togglePlayback(view: View?) {
        if (!casting) return
        if (playing) {
            playing = false
            findViewById<ImageView>(ViewIds.ivPlay).setImageResource(R.mipmap.ic_play)
            App.getContext().castManager.pause(object : ControlCallback {
                override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {}
                override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {}
                override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
            })
        } else {
            playing = true
            findViewById<ImageView>(ViewIds.ivPlay).setImageResource(R.mipmap.ic_pause)
            App.getContext().castManager.play(object : ControlCallback {
                override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {}
                override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {}
                override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
            })
        }
    }

    private fun castAudio() {
        try {
            findViewById<ConstraintLayout>(ViewIds.clVideoController).visibility = View.VISIBLE
            val audioUrl = model!!.getPath()
            // Audio has no preview, so a fixed icon is shown instead of a Glide load.
            findViewById<ImageView>(ViewIds.ivCover).setImageResource(R.mipmap.ic_audio_icon_5)

            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(audioUrl)) {
                val encoded = Base64.encodeToString(audioUrl.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                mediaInfo.setBase64Url(encoded)
                mediaInfo.setSourceUrl(audioUrl)
            }
            mediaInfo.setName(model!!.getName())
            mediaInfo.setMediaType(mediaType)
            App.getContext().castManager.setMediaInfo(mediaInfo)

            App.getContext().castManager.startCast(object : ControlCallback {
                override fun onReceived(service: ActionInvocation<*>?, vararg extra: Any) {
                    Log.i("8899", "onReceived: $extra")
                }

                override fun onError(service: ActionInvocation<*>?, code: Int, reason: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideProgress()
                }

                // Unlike the video path, no mute request is sent here. IS_MUTE is not read on the
                // audio path, so muted starts false.
                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideProgress()
                    casting = true
                    playing = true
                }
            })

            findViewById<ImageView>(ViewIds.ivPlay).setOnClickListener { togglePlayback(it) }
            findViewById<ImageView>(ViewIds.ivMute).setOnClickListener { toggleMute(it) }
        } catch (ignored: Exception) {
        }
    }

    /**
     * No casting check here, so a mute request is sent even before the cast has started. The flag
     * and toast change before the device answers, and an error does not revert them.
     */
    private fun toggleMute(view: View?) {
        muted = !muted
        if (muted) {
            ToastUtils.showShort("已静音")
        } else {
            ToastUtils.showShort("取消静音")
        }
        App.getContext().castManager.setMute(muted, object : ControlCallback {
            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any) {}
            override fun onError(service: ActionInvocation<out Service<*, *>>?, code: Int, reason: String?) {}
            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
        })
    }
}

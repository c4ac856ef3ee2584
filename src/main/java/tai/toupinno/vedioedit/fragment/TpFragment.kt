/*
 * Builds a cast screen where each tap shows an ad before its action runs. onFirstShow binds each
 * button to a handler that stores a pending action in codeAction and calls showAdAndContinue.
 * onAdFinished later reads that code, starts the matching activity or media picker, and clears it.
 * Picker results come back through pickImage, whose callback routes on the request code set at
 * launch. codeAction is the state shared between the tap and the ad callback, so it must hold the
 * chosen code by the time the posted dispatch runs.
 */
package tai.toupinno.vedioedit.fragment

import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaPickerContract
import com.quexin.pickmedialib.MediaPickerParameter
import org.jetbrains.anko.startActivity
import red.phones.tpop.R
import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.MainActivity
import tai.toupinno.vedioedit.activty.AudioTPActivity
import tai.toupinno.vedioedit.activty.FileTPActivity
import tai.toupinno.vedioedit.activty.ImageTPActivity
import tai.toupinno.vedioedit.activty.VideoTPActivity
import tai.toupinno.vedioedit.ad.AdFragment

class TpFragment : AdFragment() {
    /**
     * Null until onFirstShow registers it; the ?.let guards in onAdFinished make a picker request
     * a no-op before then.
     */
    private var pickImage: ActivityResultLauncher<MediaPickerParameter>? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_tp
    }

    override fun onFirstShow() {
        val topBar = requireView().findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle("投屏")
        val imgLocal = requireView().findViewById<ImageView>(R.id.cd_local)

        // Actions follow the view id, not the handler's name: img_video stores code 2, img_file 3,
        // img_audio 4 and img_cd_share 5.
        imgLocal.setOnClickListener {
            onLocalPlayClick(it)
        }
        val img_video = requireView().findViewById<QMUIAlphaImageButton>(R.id.img_video)
        img_video.setOnClickListener {
            onImageCastClick(it)
        }
        val img_file = requireView().findViewById<QMUIAlphaImageButton>(R.id.img_file)
        img_file.setOnClickListener {
            onVideoCastClick(it)
        }

        val img_audio = requireView().findViewById<QMUIAlphaImageButton>(R.id.img_audio)
        img_audio.setOnClickListener {
            onFileCastClick(it)
        }
        val imgShare = requireView().findViewById<ImageView>(R.id.img_cd_share)
        imgShare.setOnClickListener {
            onAudioCastClick(it)
        }

        pickImage = registerForActivityResult(MediaPickerContract()) { result ->
            when (if (result.isPicked) result.requestCode else 0) {
                1 -> {
                    requireActivity().startActivity<ImageTPActivity>(
                        "MODEL_LIST" to result.resultData
                    )
                }
                2 -> {
                    requireActivity().startActivity<VideoTPActivity>(
                        "MODEL_LIST" to result.resultData
                    )

                }
            }
        }
        val ptj = requireView().findViewById<ImageView>(R.id.ptj)
        ptj.setOnClickListener {
            onCastClick(it)

        }
    }

    /**
     * Only this path requires a connected device. It leaves codeAction as it is, so while it is -1
     * the ad-finished dispatch matches no branch.
     */
    private fun onCastClick(it: View) {
        var myApp = App.getContext()

        if (!myApp.isConnected) {
            ToastUtils.showShort("请先连接设备")
            return
        }
        showAdAndContinue()

    }

    //要做的事情：1 本地，2 选图片，3 选视频，4 文件，5 音频，-1 无
    private var codeAction: Int = -1

    private fun onLocalPlayClick(v: View) {
        codeAction = 1
        showAdAndContinue()
    }

    private fun onImageCastClick(v: View) {
        codeAction = 2
        showAdAndContinue()
    }

    private fun onVideoCastClick(v: View) {
        codeAction = 3
        showAdAndContinue()
    }

    private fun onFileCastClick(v: View) {
        codeAction = 4
        showAdAndContinue()
    }

    private fun onAudioCastClick(v: View) {
        showAdAndContinue()
        codeAction = 5
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting defers the dispatch until after the current call returns, so onAudioCastClick
        // still sets codeAction after calling showAdAndContinue and that value is read.
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).post {
            when (codeAction) {
                // The cast assumes the host activity is MainActivity; any other host throws
                // ClassCastException.
                1 -> (activity as MainActivity).switchToLocal()
                2 -> {
                    pickImage?.let {
                        val parameter = MediaPickerParameter()
                        parameter.picture()
                        // Pictures allow up to 20 selections; video allows one.
                        parameter.max(20)
                        // Request codes 1 and 2 steer the picker result to ImageTPActivity or
                        // VideoTPActivity in the callback registered in onFirstShow.
                        parameter.requestCode(1)
                        it.launch(parameter)
                    }
                }
                3 -> {
                    pickImage?.let {
                        val parameter = MediaPickerParameter()
                        parameter.video()
                        parameter.max(1)
                        parameter.requestCode(2)
                        it.launch(parameter)
                    }
                }
                4 -> requireActivity().startActivity<FileTPActivity>()
                5 -> requireActivity().startActivity<AudioTPActivity>()
            }
            // Reset so that a later ad finishing without a fresh tap does not repeat the previous
            // action.
            codeAction = -1
        }
    }


    override fun onResume() {
        super.onResume()

    }



}

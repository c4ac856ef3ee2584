/*
 * Converts one or more picked videos into the container chosen from a popup (MP4 or AVI) by
 * running an ffmpeg stream-copy command for each, one after another. After the ad flow ends,
 * onAdFinished requests storage permission, and a grant resets the index and starts the chain.
 * startConversion builds the command for mediaList[selectedIndex] and subscribes a new
 * ConvertSubscriber, whose callbacks advance the index and call startConversion again until every
 * item has been tried. The format popup only changes the text of tv_format, which startConversion
 * reads as the output extension.
 */
package tai.toupinno.vedioedit.activty

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import java.util.ArrayList
import java.util.Collections

import org.jetbrains.anko.startActivity

import red.phones.tpop.R

import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ViewIds
import tai.toupinno.vedioedit.ad.AdBaseActivity
import tai.toupinno.vedioedit.util.ConvertSubscriber

class SpgszhActivity : AdBaseActivity() {
    /**
     * Filled from the "paths" extra in init; the conversion chain walks it in order by
     * selectedIndex.
     */
    var mediaList: ArrayList<MediaModel> = ArrayList()
    /**
     * Replaced by a new subscriber for each item.
     */
    private var converter: ConvertSubscriber? = null

    init {
        MediaUtils.getUniqueName()
    }

    val formats = arrayOf("MP4", "AVI")
    private var formatPopup: QMUIPopup? = null
    /**
     * Index of the item being converted, and also the count of items already tried, which the
     * callbacks compare with mediaList.size.
     */
    private var selectedIndex = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_spgszh
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posted to the top bar's queue, so the permission request runs on a later main-thread
        // pass rather than inside the ad callback.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post { requestStoragePermission() }
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {
            override fun onDenied(permissions: List<String>, all: Boolean) {
            }

            // Conversion starts from index 0 whether or not every permission was granted; all only
            // decides the extra progress dialog.
            override fun onGranted(permissions: List<String>, all: Boolean) {
                if (all) {
                    showProgressDialog("转码中")
                }
                selectedIndex = 0
                startConversion()
            }
        })
    }

    /**
     * 开始格式转换
     */
    private fun startConversion() {
        showProgressDialog("正在配音...")
        val commands = RxFFmpegCommandList()
        // Each video gets its own output: a unique name in the video dir with the chosen format as
        // its extension, e.g. "<dir>/20240101120000001.mp4".
        val target = App.getContext().getVideoDir() + "/" + MediaUtils.getUniqueName() + "." +
            findViewById<QMUIAlphaTextView>(ViewIds.tv_format).text.toString().lowercase()
        // "-i input -c copy output" copies the streams without re-encoding, so only the container
        // changes; a codec the target container cannot hold makes the run fail.
        commands.append("-i")
        val item = mediaList[selectedIndex]
        commands.append(item.path) //原始视频文件
        commands.append("-c")
        commands.append("copy")
        commands.append(target)
        converter = ConvertSubscriber(this)
        converter!!.setCallback(object : ConvertSubscriber.Callback {
            // Hides the dialog for this item; if another item follows, startConversion shows it
            // again. If the last item fails, the chain stops without the success text.
            override fun onFail(errorMsg: String, outputPath: String) {
                ToastUtils.showLong("格式不支持")
                hideLoading()
                // The index advances on error as well as success, so a failed item is counted like
                // a finished one and the next one starts.
                selectedIndex++
                if (selectedIndex < mediaList.size) startConversion()
            }

            override fun onProgress(progress: Int) {
                Log.d("myRxFFmpegSubscriber", "onProgress" + progress)
            }

            override fun cancel() {}
            // Trace for three items: success on index 0 gives 1 and starts the next, 1 gives 2,
            // and 2 gives 3, which equals size and ends the chain. The album refresh and the shown
            // path use target from this call, which is the last item's output.
            override fun onSuccess(outputPath: String) {
                selectedIndex++
                if (selectedIndex == mediaList.size) {
                    MediaUtils.refreshAlbum(
                        activityRef,
                        target
                    )
                    ToastUtils.showLong("转换成功")
                    hideLoading()
                    val tv = findViewById<TextView>(ViewIds.tv_save_path)
                    tv.text = "保存地址：$target"

                    // Tapping the path copies it to the clipboard through App.
                    tv.setOnClickListener {
                        if (!TextUtils.isEmpty(target)) {
                            App.getContext().copyText(target)
                            Toast.makeText(
                                activityRef,
                                "复制成功！",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                } else {
                    startConversion()
                }
            }
        })

        // Runs the built command and delivers its results to converter's callbacks.
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commands.build())
            .subscribe(converter)
    }

    /**
     * Sets up the bar, list, popup and banners; conversion itself waits for the ad and permission
     * flow.
     */
    override fun init() {
        // 设置顶部标题和返回键点击事件
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("格式转换")
        // 从 Intent 中获取数据
        mediaList = intent.getParcelableArrayListExtra<MediaModel>("paths") as ArrayList<MediaModel>
        // 初始化弹出菜单
        initPopup()
        findViewById<QMUIAlphaTextView>(ViewIds.tv_selected_count).text = "已选择" + mediaList.size + "个视频"

        // 显示广告
        showBannersIfDue(
            findViewById<FrameLayout>(ViewIds.ad_banner),
            findViewById<FrameLayout>(ViewIds.ad_banner_view)
        )
    }


    private fun initPopup() {
        // 绑定点击事件
        findViewById<QMUIAlphaTextView>(ViewIds.tv_selected_count).setOnClickListener { v: View? -> }
        // The convert button goes through the ad flow; the permission request and conversion start
        // from onAdFinished, not from here.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_convert).setOnClickListener { v: View? ->
            showAdThenContinue()
        }
        findViewById<QMUIAlphaTextView>(ViewIds.tv_format).setOnClickListener { v: View? ->
            formatPopup?.show(findViewById<QMUIAlphaTextView>(ViewIds.tv_format))
        }

        // 定义弹出菜单列表
        val list: MutableList<String> =
            ArrayList()
        Collections.addAll(list, *formats)
        // 创建适配器
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            activityRef,
            R.layout.simple_list_item,
            list
        )
        // The list holds the formats in the same order, so a click's position indexes formats
        // directly.
        val onItemClickListener: AdapterView.OnItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                findViewById<QMUIAlphaTextView>(ViewIds.tv_format).text =
                    formats[position].toString()
                formatPopup?.dismiss()
            }

        // 创建弹出菜单
        val builder = QMUIPopups.listPopup(
            activityRef,
            QMUIDisplayHelper.dp2px(
                activityRef,
                97
            ),
            QMUIDisplayHelper.dp2px(
                activityRef,
                300
            ),
            adapter,
            onItemClickListener
        )
        // The popup is kept in formatPopup for later taps and, through the final show(), is also
        // opened once when init runs.
        formatPopup = builder.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            .preferredDirection(QMUIPopup.DIRECTION_TOP)
            .shadow(true)
            .radius(
                QMUIDisplayHelper.dp2px(
                    activityRef,
                    15
                )
            )
            .skinManager(QMUISkinManager.defaultInstance(activityRef))
            .onDismiss {
            }
            .show(findViewById<QMUIAlphaTextView>(ViewIds.tv_format))
    }

    companion object {
        /**
         * Does nothing when context is null.
         */
        fun launch(context: Context?, data: List<MediaModel>) {
            if (context != null) {
                context.startActivity<SpgszhActivity>("paths" to data)
            }
        }
    }
}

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
import com.qmuiteam.qmui.widget.popup.c_2
import com.qmuiteam.qmui.widget.popup.d_2
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.r
import com.quexin.pickmedialib.u

import f.d.a.i_2
import f.i.a.m.h_2
import f.i.a.o.f_2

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
    var mediaList: ArrayList<MediaModel> = ArrayList()
    private var converter: ConvertSubscriber? = null

    init {
        r.f()
    }

    val formats = arrayOf("MP4", "AVI")
    private var formatPopup: c_2? = null
    private var selectedIndex = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_spgszh
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posted so the request runs on the main thread after the current message.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post { requestStoragePermission() }
    }

    private fun requestStoragePermission() {
        i_2.j(this).e("android.permission.MANAGE_EXTERNAL_STORAGE").f(object : f.d.a.c_2 {
            override fun a(permissions: List<String>, all: Boolean) {
            }

            override fun b(permissions: List<String>, all: Boolean) {
                // The dialog depends on `all`, but conversion starts either way, always from the
                // first item.
                if (all) {
                    showProgressDialog("转码中")
                }
                selectedIndex = 0
                startAudioConversion()
            }
        })
    }

    /**
     * 开始音频转换
     */
    private fun startAudioConversion() {
        showProgressDialog("正在配音...")
        val commands = RxFFmpegCommandList()
        // Output is the output dir plus "/." and the chosen format text, e.g. "<dir>/.MP4".
        val target =
            App.getContext().getOutputDir() + "/." + findViewById<QMUIAlphaTextView>(ViewIds.tv_format).text
        commands.append("-i")
        // mediaList must be non-empty here; index 0 is read first.
        val item = mediaList[selectedIndex]
        commands.append(item.h()) //原始视频文件
        commands.append("-i")
        // "-c copy" copies streams without re-encoding.
        commands.append("-c")
        commands.append("copy")
        commands.append("targetPath")
        converter = ConvertSubscriber(this)
        converter!!.setCallback(object : ConvertSubscriber.Callback {
            override fun onError(errorMsg: String, outputPath: String) {
                ToastUtils.t("格式不支持")
                hideLoading()
                // The index advances on error as well as success, so a failed item is counted like
                // a finished one.
                selectedIndex++
            }

            override fun onProgress(progress: Int) {
                Log.d("myRxFFmpegSubscriber", "onProgress" + progress)
            }

            override fun cancel() {}
            override fun onSuccess(outputPath: String) {
                selectedIndex++
                if (selectedIndex == mediaList.size) {
                    u.p(
                        activityRef,
                        target
                    )
                    ToastUtils.t("转换成功")
                    hideLoading()
                    val tv = findViewById<TextView>(ViewIds.tv_save_path)
                    tv.text = "保存地址：$target"

                    tv.setOnClickListener {
                        // target is never empty, so this always copies.
                        if (!TextUtils.isEmpty(target)) {
                            App.getContext().copyText(target)
                            Toast.makeText(
                                activityRef,
                                "复制成功！",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                }
            }
        })

        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commands.build())
            .f(converter)
    }

    override fun init() {
        // 设置顶部标题和返回键点击事件
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).s().setOnClickListener(View.OnClickListener { v: View? -> finish() })
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).x("格式转换")
        // 从 Intent 中获取数据
        mediaList = intent.getParcelableArrayListExtra<MediaModel>("paths") as ArrayList<MediaModel>
        // 初始化弹出菜单
        initPopup()
        // Assumes init() has already replaced mediaList with the intent's list; an empty selection
        // shows 0.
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
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_convert).setOnClickListener { v: View? ->
            showAdThenContinue()
        }
        findViewById<QMUIAlphaTextView>(ViewIds.tv_format).setOnClickListener { v: View? ->
            formatPopup?.S(findViewById<QMUIAlphaTextView>(ViewIds.tv_format))
        }

        // 定义弹出菜单列表
        val list: MutableList<String> =
            ArrayList()
        // The popup rows come from formats in order, so the clicked position indexes formats
        // directly.
        Collections.addAll(list, *formats)
        // 创建适配器
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            activityRef,
            R.layout.simple_list_item,
            list
        )
        val onItemClickListener: AdapterView.OnItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                findViewById<QMUIAlphaTextView>(ViewIds.tv_format).text =
                    formats[position].toString()
                formatPopup?.b()
            }

        // 创建弹出菜单
        val builder = d_2.a(
            activityRef,
            f_2.a(
                activityRef,
                97
            ),
            f_2.a(
                activityRef,
                300
            ),
            adapter,
            onItemClickListener
        )
        formatPopup = builder.E(3)
            .K(0)
            .O(true)
            .J(
                f_2.a(
                    activityRef,
                    15
                )
            )
            .k(h_2.h(activityRef))
            .g {
            }
            .S(findViewById<QMUIAlphaTextView>(ViewIds.tv_format))
    }

    companion object {
        fun start(context: Context?, data: List<MediaModel>) {
            // A null context is ignored silently rather than starting anything.
            if (context != null) {
                context.startActivity<SpgszhActivity>("paths" to data)
            }
        }
    }
}

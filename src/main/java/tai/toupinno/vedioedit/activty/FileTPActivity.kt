/*
 * Lists document files found on the device, lets the user narrow them by type tab, and answers any
 * cast request with a toast. The list first shows the shared list from
 * TimeUtils.getDocumentFiles(). After the storage permission callback, loadDocumentFiles walks the
 * root directory on a worker thread through collectDocs, which fills allFiles. Back on the UI
 * thread, it copies the result into that shared list and shows it. Tab clicks rebuild the visible
 * list from allFiles by matching getExtension, and the row icons use the same extension groups.
 */
package tai.toupinno.vedioedit.activty

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import red.phones.tpop.R
import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ad.AdBaseActivity
import tai.toupinno.vedioedit.b.SingleSelectAdapter
import tai.toupinno.vedioedit.util.PermissionHelper
import tai.toupinno.vedioedit.util.TimeUtils

class FileTPActivity : AdBaseActivity() {

    /**
     * Lower-case and without the dot. Names are matched on the text after their last dot, so
     * "a.PDF" and "a.v2.pdf" match.
     */
    private val extensions = arrayListOf("txt","doc","docx","ppt","pptx","pdf", "xls","xlsx")

    // The scan appends from its worker while the tabs read it on the UI thread.
    private val allFiles =CopyOnWriteArrayList<File>()

    private lateinit var listAdapter: BaseQuickAdapter<File, BaseViewHolder>

    override fun getLayoutResId(): Int {
        return R.layout.activity_file_tp;
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("文件投屏")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { finish() }
        initRecyclerViews()
        // The scan starts only inside this callback, so until it runs the list shows just the
        // shared list given to listAdapter's constructor.
        PermissionHelper.requestPermissions(activityRef, {
            loadDocumentFiles()
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
        showBannersIfDue(findViewById<FrameLayout>(R.id.adRoot),findViewById<ViewGroup>(R.id.bannerView2))
    }

    private fun initRecyclerViews() {
        //分类列表
        val list2:ArrayList<String> = ArrayList()
        // The click handler maps positions 0 to 5 to these labels in this order, so adding or
        // moving a tab means changing its when branches too.
        list2.add("全部")
        list2.add("DOC");
        list2.add("PDF");
        list2.add("PPT");
        list2.add("TXT");
        list2.add("XLS");
        val titleAdaper=TitleAdapter(list2);
        titleAdaper.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            if (titleAdaper.selectItem(position)) {
                if (position==0){
                    // Tab 0 shows every file the scan found, with no filtering.
                    listAdapter.setList(allFiles)
                } else{
                    val tmp=ArrayList<File>()
                    allFiles.forEach {
                        when(position){
                            // Each branch skips a file whose extension is outside the tab's group;
                            // for tab 1, "a.doc" and "b.DOCX" pass but "c.pdf" is skipped. Files
                            // that are not skipped fall through to tmp.add.
                            1->if(getExtension(it)!="doc" && getExtension(it)!="docx")return@forEach
                            2->if(getExtension(it)!="pdf")return@forEach
                            3->if(getExtension(it)!="ppt" && getExtension(it)!="pptx")return@forEach
                            4->if(getExtension(it)!="txt")return@forEach
                            5->if(getExtension(it)!="xls" && getExtension(it)!="xlsx")return@forEach
                            else->return@forEach
                        }
                        tmp.add(it)
                    }
                    listAdapter.setList(tmp)
                }
            }
        }
        // The tab handler reads listAdapter, which is assigned further down this method; a tab
        // click can only arrive after init has returned.
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(titleAdaper)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        //文件列表
        listAdapter=
            object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, TimeUtils.getDocumentFiles()) {
            override fun convert(holder: BaseViewHolder, item: File) {
                // The icon groups match the tab groups; any other extension falls back to the DOC
                // icon.
                holder.setImageResource(
                    R.id.iv_1, if (getExtension(item) == "doc" || getExtension(item) == "docx") {
                        R.mipmap.ic_file_icon_1
                    } else if (getExtension(item) == "pdf") {
                        R.mipmap.ic_file_icon_2
                    } else if (getExtension(item) == "ppt" || getExtension(item) == "pptx") {
                        R.mipmap.ic_file_icon_3
                    } else if (getExtension(item) == "txt") {
                        R.mipmap.ic_file_icon_4
                    } else if (getExtension(item) == "xls" || getExtension(item) == "xlsx") {
                        R.mipmap.ic_file_icon_5
                    } else {
                        R.mipmap.ic_file_icon_1
                    }
                )
                holder.setText(R.id.tv_name, item.name)
                holder.setText(R.id.tv_size, FileUtils.getSize(item))
                holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                    // The position is read when the button is clicked, not when the row is bound,
                    // so it still points at this row after earlier rows were removed.
                    removeAt(holder.adapterPosition)
                }
                //投屏点击
                holder.getView<ImageView>(R.id.iv_tp).setOnClickListener {
                    showCastUnsupported(item)
                }
            }
        }
        // Tapping a row does the same as its cast button.
        listAdapter.setOnItemClickListener{_: BaseQuickAdapter<*, *>, _: View, position: Int ->
            showCastUnsupported(listAdapter.getItem(position))
        }
        findViewById<RecyclerView>(R.id.listView).setAdapter(listAdapter)
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(activityRef)
        findViewById<RecyclerView>(R.id.listView).setHasFixedSize(true)
    }

    class TitleAdapter(list: ArrayList<String>) : SingleSelectAdapter<String, BaseViewHolder>(R.layout.item_file_title, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.tv_title).setText(item)
            // Only the row at selectedPosition is drawn as selected, which highlights a single
            // tab.
            holder.getView<TextView>(R.id.tv_title).isSelected=selectedPosition == holder.adapterPosition
        }
    }

    fun getExtension(file: File):String{
        var name: String = file.getName()
        // Uses the last dot, so "Report.Final.DOCX" gives "docx". A name with no dot, or whose
        // only dot is at index 0, gives "".
        val i: Int = name.lastIndexOf(".")
        if (i > 0) {
            name = file.getName().substring(i + 1).lowercase(Locale.getDefault())
            return name
        }
        return ""
    }

    /**
     * 查找文档文件
     */
    private fun loadDocumentFiles(){
        // The progress dialog appears only when the shared list is empty; otherwise the scan runs
        // quietly behind the list that is already shown.
        if(TimeUtils.getDocumentFiles().isEmpty()){
            showProgressDialog("正在查找文件");
        }
        doAsync {
            val rootDir: File = App.getContext().rootDirectory
            // This runs on the doAsync worker and recurses through the whole tree below rootDir
            // before anything returns to the UI thread.
            collectDocs(rootDir)
            uiThread {
                // Clearing and refilling the shared list on the UI thread leaves it holding the
                // same files as allFiles, ready for the next screen that opens.
                TimeUtils.getDocumentFiles().clear()
                TimeUtils.getDocumentFiles().addAll(allFiles)
                listAdapter.setList(allFiles)
                dismissProgressDialog()
            }
        }
    }

    private fun collectDocs(file: File) {
        val filter: File.() -> Unit = {
            if (!name.startsWith(".")) {
                if (this.isDirectory) {
                    // 是文件夹的处理
                    collectDocs(this)
                } else {
                    // 是文件的处理
                    val i: Int = this.name.lastIndexOf(".")
                    // Uses the same last-dot rule as getExtension, so the scan and the tab
                    // filters agree on a file's type.
                    if (i > 0) {
                        val  name: String = this.name.substring(i+1).lowercase(Locale.getDefault())
                        if(extensions.contains(name)){
                            allFiles.add(this)
                        }
                    }
                }
            }
        }
        // listFiles gives null for a directory that cannot be read, so the safe call makes that
        // folder add nothing.
        file.listFiles()?.forEach { f: File ->
            f.filter()
        }
    }

    /**
     * 提示投屏不支持
     */
    private fun showCastUnsupported(file: File) {
        // The absolute path follows the message with no separator.
        val text = "文件暂时无法投屏${file.absolutePath}"
        ToastUtils.showShort(text)
    }

}

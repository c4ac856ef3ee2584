/*
 * Shows one image at a time from a list for editing, then hands the whole list to TPActivity. The
 * list arrives in the intent, imagePosition picks the entry that loadImage draws through Glide,
 * and adjustPreviewSize fits both the preview and the sticker layer over it. Watermark and text
 * stickers go onto a StickerView above the image. While any sticker is pending, paging, re-picking
 * and the top-bar action are blocked by showUnsavedDialog, which either discards the stickers or
 * bakes them into a saved file that replaces the current entry's path. The editing panels are
 * wired lazily after the first image load.
 */
package tai.toupinno.vedioedit.activty

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.quexin.pickmedialib.MediaPickerContract
import com.quexin.pickmedialib.MediaPickerParameter
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView
import org.jetbrains.anko.startActivity
import red.phones.tpop.R
import tai.toupinno.vedioedit.App
import tai.toupinno.vedioedit.ViewIds
import tai.toupinno.vedioedit.ad.AdBaseActivity
import tai.toupinno.vedioedit.b.ColorAdapter
import tai.toupinno.vedioedit.b.WatermarkAdapter
import tai.toupinno.vedioedit.util.MathUtils
import tai.toupinno.vedioedit.util.TimeUtils

class ImageTPActivity : AdBaseActivity() {
    /**
     * Null until setupRecyclers registers it; the add-image item calls it through ?.run, so a
     * click before registration does nothing.
     */
    private var resultLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    private var modelList: ArrayList<MediaModel> = ArrayList()
    /**
     * Index into modelList of the image on screen. It is reset to 0 whenever modelList is
     * replaced, and the arrows only move it within 0..size-1.
     */
    private var imagePosition = 0
    /**
     * A position in the auto-play option list, not a number of seconds: 0 is the first entry and 2
     * is the third. It is passed unchanged to TPActivity as AUTO_PLAY.
     */
    private var autoPlayIndex = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_image_tp
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            this.setTitle("图片投屏")
            this.addLeftBackImageButton().setOnClickListener { finish() }
        }.addRightTextButton("投屏", R.id.topbar_right_btn).setOnClickListener {
            // Same guard as the arrows and the add-image item: with stickers pending, the dialog
            // is shown and the original action is dropped, so the user has to tap again after
            // choosing.
            if (!findViewById<StickerView>(ViewIds.stickerView).isEmpty()) {
                showUnsavedDialog()
                return@setOnClickListener
            }
            startActivity<TPActivity>("MODEL_LIST" to modelList, "TYPE" to 1, "AUTO_PLAY" to autoPlayIndex)
        }
        // A missing extra and an empty list are treated alike. Returning here matters, because
        // loadImage would otherwise index modelList[0] on an empty list.
        modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择图片")
            finish()
            return
        }
        // The arrows are only useful with two or more images, so a single image hides both.
        findViewById<ImageView>(ViewIds.ivUp).visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.ivNext).visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        loadImage()
        findViewById<ImageView>(ViewIds.ivUp).setOnClickListener {
            if (!findViewById<StickerView>(ViewIds.stickerView).isEmpty()) {
                showUnsavedDialog()
                return@setOnClickListener
            }
            // The first and last images are reported with a toast rather than wrapping around.
            if (imagePosition == 0) {
                ToastUtils.showShort("没有上一张了")
                return@setOnClickListener
            }
            imagePosition--
            loadImage()
        }
        findViewById<ImageView>(ViewIds.ivNext).setOnClickListener {
            if (!findViewById<StickerView>(ViewIds.stickerView).isEmpty()) {
                showUnsavedDialog()
                return@setOnClickListener
            }
            if (imagePosition == modelList.size - 1) {
                ToastUtils.showShort("没有下一张了")
                return@setOnClickListener
            }
            imagePosition++
            loadImage()
        }
        // The two tabs keep their state in isSelected, and auto-play starts as the selected one.
        findViewById<TextView>(ViewIds.tvAutoPlay).isSelected = true
        findViewById<TextView>(ViewIds.tvAutoPlay).setOnClickListener {
            // Tapping the tab that is already selected does nothing. Otherwise the flags and
            // recycler visibilities are swapped, so exactly one list shows.
            if (findViewById<TextView>(ViewIds.tvAutoPlay).isSelected) return@setOnClickListener
            findViewById<TextView>(ViewIds.tvAutoPlay).isSelected = true
            findViewById<TextView>(ViewIds.tvEdit).isSelected = false
            findViewById<RecyclerView>(ViewIds.recyclerViewAutoPlay).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.recyclerViewEdit).visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.tvEdit).setOnClickListener {
            if (findViewById<TextView>(ViewIds.tvEdit).isSelected) return@setOnClickListener
            findViewById<TextView>(ViewIds.tvAutoPlay).isSelected = false
            findViewById<TextView>(ViewIds.tvEdit).isSelected = true
            findViewById<RecyclerView>(ViewIds.recyclerViewAutoPlay).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.recyclerViewEdit).visibility = View.VISIBLE
        }
        setupRecyclers()
        showBannersIfDue(findViewById(ViewIds.flBanner), findViewById(ViewIds.flBannerSecond))
    }

    /**
     * Builds the auto-play option grid and the edit-action grid, three columns each, and registers
     * the media picker whose result replaces the image list.
     */
    private fun setupRecyclers() {
        val dataList1: ArrayList<String> = arrayListOf("关闭", "3S", "5S", "8S", "10S", "15S")
        val adapter1 = AutoPlayAdapter(dataList1)
        // autoPlayIndex follows the adapter only when selectItem returns true, so a tap it rejects
        // keeps the previous choice.
        adapter1.setOnItemClickListener { _, _, position ->
            if (adapter1.selectItem(position)) {
                autoPlayIndex = position
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerViewAutoPlay).adapter = adapter1
        findViewById<RecyclerView>(ViewIds.recyclerViewAutoPlay).layoutManager =
            GridLayoutManager(hostActivity, 3)
        val dataList: ArrayList<Int> = arrayListOf(
            R.mipmap.ic_image_icon_add,
            R.mipmap.ic_image_icon_stickers,
            R.mipmap.ic_image_icon_text
        )
        val adapter = EditIconAdapter(dataList)
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    if (!findViewById<StickerView>(ViewIds.stickerView).isEmpty()) {
                        showUnsavedDialog()
                        return@setOnItemClickListener
                    }
                    // The picker is seeded with the current list and capped at 20 images; request
                    // code 1 is what the result callback checks for.
                    resultLauncher?.run {
                        val model = MediaPickerParameter()
                        model.picture()
                        model.max(20)
                        model.selectedMedia(modelList)
                        model.requestCode(1)
                        launch(model)
                    }
                }
                1 -> slideFromBottom(findViewById<ConstraintLayout>(ViewIds.rlWatermark))
                2 -> {
                    QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ViewIds.etText))
                    slideFromBottom(findViewById<ConstraintLayout>(ViewIds.rlText))
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerViewEdit).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recyclerViewEdit).layoutManager =
            GridLayoutManager(hostActivity, 3)
        // A picked result replaces modelList as a whole and restarts at the first image; arrow
        // visibility is recomputed the same way as in init.
        resultLauncher = this.registerForActivityResult(MediaPickerContract()) {
            if (it.isPicked() && it.requestCode == 1) {
                modelList = it.resultData
                imagePosition = 0
                findViewById<ImageView>(ViewIds.ivUp).visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.ivNext).visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                this@ImageTPActivity.loadImage()
            }
        }
    }

    /**
     * Both buttons only hide the panel. A watermark sticker is added as soon as its item is
     * tapped, so cancelling does not remove it.
     */
    private fun setupWatermarkListeners() {
        findViewById<QMUIAlphaImageButton>(ViewIds.btnWatermarkCancel).setOnClickListener {
            slideFromTop(findViewById<ConstraintLayout>(ViewIds.rlWatermark))
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.btnWatermarkConfirm).setOnClickListener {
            slideFromTop(findViewById<ConstraintLayout>(ViewIds.rlWatermark))
        }
        val adapter = WatermarkAdapter()
        // The adapter position is used directly as an index into TimeUtils.getWatermarkList(), so
        // both must list the watermarks in the same order.
        adapter.setOnItemClickListener { _, _, position ->
            StickerUtils.addImageSticker(findViewById<StickerView>(ViewIds.stickerView),
                TimeUtils.getWatermarkList()[position])
        }
        findViewById<RecyclerView>(ViewIds.recyclerViewWatermark).layoutManager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(ViewIds.recyclerViewWatermark).adapter = adapter
    }

    /**
     * Wires the text panel. The edit box, colour grid and alpha bar all style tvTextPreview, and
     * confirming copies that preview's text colour, typeface and alpha into a new text sticker.
     */
    private fun setupListeners() {
        findViewById<QMUIAlphaImageButton>(ViewIds.btnTextCancel).setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ViewIds.etText))
            slideFromTop(findViewById<ConstraintLayout>(ViewIds.rlText))
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.btnTextConfirm).setOnClickListener {
            val input = findViewById<EditText>(ViewIds.etText).text.toString()
            // An empty input keeps the panel open and shows the field's hint as a tip instead of
            // adding a sticker.
            if (input.isEmpty()) {
                showSuccessTip(
                    findViewById<QMUITopBarLayout>(ViewIds.topBar),
                    findViewById<EditText>(ViewIds.etText).hint.toString()
                )
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ViewIds.etText))
            slideFromTop(findViewById<ConstraintLayout>(ViewIds.rlText))
            StickerUtils.addTextSticker(
                findViewById<StickerView>(ViewIds.stickerView),
                input,
                findViewById<TextView>(ViewIds.tvTextPreview).currentTextColor,
                findViewById<TextView>(ViewIds.tvTextPreview).typeface,
                findViewById<TextView>(ViewIds.tvTextPreview).alpha
            )
        }
        val adapter = ColorAdapter()
        // The preview colour changes only when selectItem returns true, and getItem(position)
        // supplies the colour value.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.selectItem(position)) findViewById<TextView>(ViewIds.tvTextPreview).setTextColor(
                adapter.getItem(
                    position
                )
            )
        }
        findViewById<RecyclerView>(ViewIds.recyclerViewColor).layoutManager = GridLayoutManager(hostActivity, 10)
        findViewById<RecyclerView>(ViewIds.recyclerViewColor).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerViewColor).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<EditText>(ViewIds.etText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Copies the whole field after every edit, so the preview always mirrors the input.
            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(ViewIds.tvTextPreview).text =
                    findViewById<EditText>(ViewIds.etText).text
            }
        })
        findViewById<SeekBar>(ViewIds.seekBarAlpha).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                @SuppressLint("SetTextI18n")
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Map the 0..255 progress to an alpha value
                    val alpha = MathUtils.div(progress, 255, 1).toFloat()
                    // The label and the preview get the same value. The preview's alpha is what a
                    // later confirmed text sticker inherits.
                    findViewById<TextView>(ViewIds.tvAlpha).text = "透明度:$alpha"
                    findViewById<TextView>(ViewIds.tvTextPreview).alpha = alpha
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {
                }

                override fun onStopTrackingTouch(bar: SeekBar?) {
                }
            }
        )
    }

    // Loads the current image as a bitmap, then sizes the preview and wires up the editing panels
    private fun loadImage() {
        // Reads the current entry's path, which may point to a file saved by showUnsavedDialog
        // after an edit.
        Glide.with(this).asBitmap().load(modelList[imagePosition].path)
            .into(object :
                CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    dismissProgressDialog()
                    findViewById<ImageView>(ViewIds.ivPreview).setImageBitmap(bitmap)
                    // Sizing is posted so it runs after the container has been laid out; before
                    // that, its width and height can still be zero.
                    findViewById<FrameLayout>(ViewIds.flPreview).post {
                        adjustPreviewSize(bitmap.width, bitmap.height)
                    }
                    // The panels are wired once, on the first load; later loads keep them.
                    if (findViewById<RecyclerView>(ViewIds.recyclerViewColor).adapter == null) {
                        setupWatermarkListeners()
                        setupListeners()
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Shows a panel by sliding it up from the bottom over 200 ms.
     */
    private fun slideFromBottom(view: View) {
        QMUIViewHelper.slideIn(
            view,
            200,
            null,
            true,
            QMUIDirection.BOTTOM_TO_TOP
        )
    }

    /**
     * Hides a panel by sliding it downward over 200 ms, the reverse of slideFromBottom.
     */
    private fun slideFromTop(view: View) {
        QMUIViewHelper.slideOut(
            view,
            200,
            null,
            true,
            QMUIDirection.TOP_TO_BOTTOM
        )
    }

    // Fits the preview and the sticker layer into the container, keeping the image's aspect ratio
    private fun adjustPreviewSize(bitmapWidth: Int, bitmapHeight: Int) {
        val imagePreviewParams =
            findViewById<ImageView>(ViewIds.ivPreview).layoutParams
        val aspectRatio = (bitmapWidth.toFloat() / bitmapHeight.toFloat())
        // Compares the image's ratio with the container's: wider images fill the width, others
        // fill the height. With a 1080x1500 container (0.72), a 2000x1000 bitmap (2.0) becomes
        // 1080x540, and a 1000x2000 bitmap (0.5) becomes 750x1500.
        if (aspectRatio > findViewById<FrameLayout>(ViewIds.flPreview).width.toFloat() / findViewById<FrameLayout>(
                ViewIds.flPreview
            ).height.toFloat()
        ) {
            imagePreviewParams.width = findViewById<FrameLayout>(ViewIds.flPreview).width
            imagePreviewParams.height =
                (findViewById<FrameLayout>(ViewIds.flPreview).width / aspectRatio).toInt()
        } else {
            imagePreviewParams.width = (aspectRatio * findViewById<FrameLayout>(
                ViewIds.flPreview
            ).height).toInt()
            imagePreviewParams.height = findViewById<FrameLayout>(ViewIds.flPreview).height
        }
        findViewById<ImageView>(ViewIds.ivPreview).layoutParams = imagePreviewParams
        val stickerViewLayoutParams =
            findViewById<StickerView>(ViewIds.stickerView).layoutParams
        // The sticker layer gets the same size, so stickers are placed over the image area only
        // and both views match when their bitmaps are merged in showUnsavedDialog.
        stickerViewLayoutParams.width = imagePreviewParams.width
        stickerViewLayoutParams.height = imagePreviewParams.height
        findViewById<StickerView>(ViewIds.stickerView).layoutParams = stickerViewLayoutParams
    }

    // Asks whether the pending stickers should be merged into the current image and saved
    private fun showUnsavedDialog() {
        QMUIDialog.MessageDialogBuilder(this).run {
            setMessage("是否应用当前修改？")
            // Cancel discards every pending sticker, which lets the guarded actions through on the
            // next tap.
            addAction("取消") { dialog, _ ->
                dialog.dismiss()
                findViewById<StickerView>(ViewIds.stickerView).removeAllStickers()
            }
            addAction("确定") { dialog, _ ->
                showProgressDialog("正在保存")
                dialog.dismiss()
                // The sticker view is locked while its bitmap is taken and unlocked afterwards.
                // The merge, save and redisplay all run inside this callback before the progress
                // dialog closes.
                findViewById<StickerView>(ViewIds.stickerView).setLocked(true)
                val bitmapNew = MediaUtils.mergeBitmap(
                    MediaUtils.getViewBitmap(findViewById<ImageView>(ViewIds.ivPreview)),
                    findViewById<StickerView>(ViewIds.stickerView).createBitmap()
                )
                val bitmapPath = MediaUtils.saveBitmap(
                    hostActivity,
                    bitmapNew,
                    App.getContext().getSaveDir()
                )
                // Pointing the current entry at the saved file makes later reloads and the list
                // sent to TPActivity use the edited image.
                modelList[imagePosition].path = bitmapPath
                findViewById<ImageView>(ViewIds.ivPreview).setImageBitmap(bitmapNew)
                findViewById<StickerView>(ViewIds.stickerView).setLocked(false)
                // Clearing the stickers leaves the view empty, so the isEmpty guards pass again.
                findViewById<StickerView>(ViewIds.stickerView).removeAllStickers()
                dismissProgressDialog()
            }
            show()
        }
    }
}

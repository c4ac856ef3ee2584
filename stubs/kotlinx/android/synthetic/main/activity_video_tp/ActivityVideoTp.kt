// Replacement for the Kotlin Android Extensions' synthetic properties (the compiler plugin is gone):
// each view of layout activity_video_tp, looked up by its id in the activity.
package kotlinx.android.synthetic.main.activity_video_tp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import red.phones.tpop.R
import tai.toupinno.vedioedit.view.VideoSliceSeekBar

/**
 * Each access calls findViewById again, with no view cache as the Kotlin Android Extensions plugin
 * keeps, and a missing id throws NullPointerException here rather than giving null.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)!!
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)!!
val Activity.iv_state: ImageView get() = findViewById(R.id.iv_state)!!
val Activity.iv_crop: ImageView get() = findViewById(R.id.iv_crop)!!
val Activity.video_crop_seek_bar: VideoSliceSeekBar get() = findViewById(R.id.video_crop_seek_bar)!!
val Activity.iv_watermark: ImageView get() = findViewById(R.id.iv_watermark)!!
val Activity.iv_text: ImageView get() = findViewById(R.id.iv_text)!!
val Activity.iv_mute: ImageView get() = findViewById(R.id.iv_mute)!!
val Activity.rl_watermark: View get() = findViewById(R.id.rl_watermark)!!
val Activity.rl_text: View get() = findViewById(R.id.rl_text)!!
val Activity.ad_container: FrameLayout get() = findViewById(R.id.ad_container)!!
val Activity.ad_container_2: FrameLayout get() = findViewById(R.id.ad_container_2)!!
val Activity.sticker_view: StickerView get() = findViewById(R.id.sticker_view)!!
val Activity.iv_keyboard: ImageView get() = findViewById(R.id.iv_keyboard)!!
val Activity.et_sticker_text: EditText get() = findViewById(R.id.et_sticker_text)!!
val Activity.btn_confirm: View get() = findViewById(R.id.btn_confirm)!!
val Activity.tv_sticker: TextView get() = findViewById(R.id.tv_sticker)!!
val Activity.rv_color: RecyclerView get() = findViewById(R.id.rv_color)!!
val Activity.sb_highlight: SeekBar get() = findViewById(R.id.sb_highlight)!!
val Activity.tv_alpha: TextView get() = findViewById(R.id.tv_alpha)!!
val Activity.iv_close_wartermark: View get() = findViewById(R.id.iv_close_wartermark)!!
val Activity.iv_confirm_watermark: View get() = findViewById(R.id.iv_confirm_watermark)!!
val Activity.rv_watermark: RecyclerView get() = findViewById(R.id.rv_watermark)!!

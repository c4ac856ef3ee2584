/*
 * Demonstrates the media picker. Four buttons each launch it with a different media kind, item
 * limit and request code, and one shared result callback shows a tip dialog anchored on the top
 * bar. The launcher is registered in onAttach and the buttons are wired in onFirstShow. The static
 * click handlers read the launcher back from the fragment they are given. Request codes 1 to 4 tie
 * each button to its branch in onMediaPicked.
 */
package tai.toupinno.vedioedit.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaPickerContract;
import com.quexin.pickmedialib.MediaPickerParameter;
import com.quexin.pickmedialib.MediaPickerResult;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ViewIds;
import tai.toupinno.vedioedit.base.BaseFragment;

public final class TestFragment extends BaseFragment {
  /**
   * Null until onAttach runs; each click handler checks for null before launching.
   */
  private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_test;
  }

  @Override
  protected void initView() {
  }

  @Override
  protected void onFirstShow() {
    ((QMUITopBarLayout) (getView() == null ? null : getView().findViewById(ViewIds.topbar))).setTitle(R.string.app_name);

    ((Button) (getView() == null ? null : getView().findViewById(ViewIds.pickOneImage))).setOnClickListener(v -> onPickSingleClick(this, v));

    ((Button) (getView() == null ? null : getView().findViewById(ViewIds.pickImages))).setOnClickListener(v -> onPickImagesClick(this, v));

    ((Button) (getView() == null ? null : getView().findViewById(ViewIds.pickVideos))).setOnClickListener(v -> onPickVideosClick(this, v));

    ((Button) (getView() == null ? null : getView().findViewById(ViewIds.pickAudios))).setOnClickListener(v -> onPickAudiosClick(this, v));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registering in onAttach happens before the fragment passes its created state, as the
    // Activity Result API requires. Every result arrives in onMediaPicked.
    pickerLauncher = registerForActivityResult(new MediaPickerContract(), result -> onMediaPicked(this, result));
  }

  private static final void onPickSingleClick(TestFragment fragment, View v) {
    ActivityResultLauncher<MediaPickerParameter> launcher = fragment.pickerLauncher;
    if (launcher != null) {
      MediaPickerParameter config = new MediaPickerParameter();
      // Single image: no max is set, and the result shows the first item's path.
      config.picture();
      config.requestCode(1);
      launcher.launch(config);
    }
  }

  private static final void onPickImagesClick(TestFragment fragment, View v) {
    ActivityResultLauncher<MediaPickerParameter> launcher = fragment.pickerLauncher;
    if (launcher != null) {
      MediaPickerParameter config = new MediaPickerParameter();
      config.picture();
      // Up to 9 images; the result reports only how many were chosen.
      config.max(9);
      config.requestCode(2);
      launcher.launch(config);
    }
  }

  private static final void onPickVideosClick(TestFragment fragment, View v) {
    ActivityResultLauncher<MediaPickerParameter> launcher = fragment.pickerLauncher;
    if (launcher != null) {
      MediaPickerParameter config = new MediaPickerParameter();
      config.video();
      config.max(9);
      config.requestCode(3);
      launcher.launch(config);
    }
  }

  private static final void onPickAudiosClick(TestFragment fragment, View v) {
    ActivityResultLauncher<MediaPickerParameter> launcher = fragment.pickerLauncher;
    if (launcher != null) {
      MediaPickerParameter config = new MediaPickerParameter();
      config.audio();
      config.max(9);
      config.requestCode(4);
      launcher.launch(config);
    }
  }

  private static final void onMediaPicked(TestFragment fragment, MediaPickerResult result) {
    // A cancelled picker shows nothing.
    if (!result.isPicked()) return;
    switch (result.getRequestCode()) {
      case 1:
          MediaModel media = result.getResultData().get(0);
        // Code 1 displays the picked file's path rather than a count.
        fragment.showTipDialog(fragment.getView() == null ? null : fragment.getView().findViewById(ViewIds.topbar), media.getPath());
        break;
      case 2:
        // The message uses the list size, so choosing three images puts 3 into the text.
        fragment.showTipDialog(fragment.getView() == null ? null : fragment.getView().findViewById(ViewIds.topbar), "选择了" + result.getResultData().size() + "张图片");
        break;
      case 3:
        fragment.showTipDialog(fragment.getView() == null ? null : fragment.getView().findViewById(ViewIds.topbar), "选择了" + result.getResultData().size() + "个视频");
        break;
      case 4:
        fragment.showTipDialog(fragment.getView() == null ? null : fragment.getView().findViewById(ViewIds.topbar), "选择了" + result.getResultData().size() + "个音频");
        break;
    }
  }
}

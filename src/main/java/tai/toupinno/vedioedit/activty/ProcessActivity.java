/*
 * Base for edit screens that take their source video from the intent extra videoPath. initTopBar
 * wires the back button to a dialog that can store that path as a type 0 ZpModel draft, and the
 * right button to checkPermissionThenProcess, which hands doProcess to the permission helper.
 * createProcessCallback builds the editor listener that closes the progress UI and then either
 * removes a failed output or rescans the album and finishes. playLooped and dismissProgress are
 * helpers for the preview and for closing both the loading view and progressDialog2.
 */
package tai.toupinno.vedioedit.activty;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import VideoHandle.OnEditorListener;

import java.io.File;

import org.litepal.LitePal;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.entity.ZpModel;
import tai.toupinno.vedioedit.util.PermissionHelper;
import tai.toupinno.vedioedit.util.TimeUtils;

public abstract class ProcessActivity extends AdBaseActivity {
    protected String videoPath;
    protected ProgressDialog progressDialog2;

    /**
     * Cancel discards and finishes. Confirm looks up a row by path alone, of any type, and reuses
     * it or creates one, then saves it as type 0 with the current time. Repeated saves of one
     * video therefore update a single row instead of adding more.
     */
    private void showSaveDialog(View v) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.activityRef);
        builder.setMessage("是否保存到草稿箱？");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int which) {
                dialog.dismiss();
                ProcessActivity.this.finish();
            }
        });
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int which) {
                ZpModel save = LitePal.where("path = ?", ProcessActivity.this.videoPath).findFirst(ZpModel.class);
                if (save == null) {
                    save = new ZpModel();
                }

                save.path = ProcessActivity.this.videoPath;
                save.type = 0;
                save.time = TimeUtils.getCurrentTime();
                save.save();
                ProcessActivity.this.finish();
                ProcessActivity.this.dismissProgressDialog();
            }
        });
        builder.show();
    }

    protected abstract void doProcess();

    private void onProcessClick(View v) {
        this.checkPermissionThenProcess();
    }

    /**
     * The title comes from the intent extra title; the right button uses the fixed id
     * R.id.topbar_right_btn and a 12sp label.
     */
    protected void initTopBar(QMUITopBarLayout topbar) {
        topbar.setTitle(this.getIntent().getStringExtra("title"));
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSaveDialog(v);
            }
        });
        Button button = topbar.addRightTextButton("处理并保存", R.id.topbar_right_btn);
        button.setTextSize(12.0F);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onProcessClick(v);
            }
        });
    }

    /**
     * Follows the same contract as ParamsProcessActivity.checkVideoPath but reads the extra
     * videoPath. It returns true only for a non-empty path to an existing file; otherwise it
     * toasts, finishes and returns false. The caller must stop on false, since finish does not
     * return early.
     */
    protected boolean checkVideoPath() {
        this.videoPath = this.getIntent().getStringExtra("videoPath");
        if (!TextUtils.isEmpty(this.videoPath) && new File(this.videoPath).exists()) {
            return true;
        }

        Toast.makeText(this.hostActivity, "视频有误或不存在！", Toast.LENGTH_SHORT).show();
        this.finish();
        return false;
    }

    /**
     * path is the output file. On failure it is removed from the media store, the album and disk.
     * On success the album is rescanned for it and the screen finishes. Unlike the
     * ParamsProcessActivity listener, success writes no ZpModel row. Both bodies run on the UI
     * thread through runOnUiThread.
     */
    protected OnEditorListener createProcessCallback(final String path) {
        return new OnEditorListener() {
            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        MediaUtils.deleteFromMediaStore(hostActivity, path);
                        MediaUtils.deleteFromAlbum(hostActivity, path);
                        FileUtils.delete(path);
                        Toast.makeText(hostActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        MediaUtils.refreshAlbum(hostActivity, path);
                        Toast.makeText(hostActivity, "保存成功~", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }
        };
    }

    /**
     * Sets the source and seeks back to 0 and restarts on each completion, so the preview loops
     * until the view is stopped.
     */
    protected void playLooped(VideoView vv, String url) {
        vv.setVideoPath(url);
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                vv.seekTo(0);
                vv.start();
            }
        });
        vv.start();
    }

    /**
     * Hides the base loading view, then dismisses progressDialog2 only if it is showing. It clears
     * the reference afterwards, so a later call leaves the dialog alone.
     */
    protected void dismissProgress() {
        hideLoading();
        ProgressDialog dialog = this.progressDialog2;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog2.dismiss();
            this.progressDialog2 = null;
        }
    }

    /**
     * Passes doProcess to PermissionHelper as the action for MANAGE_EXTERNAL_STORAGE; the right
     * top-bar button reaches this through onProcessClick.
     */
    protected void checkPermissionThenProcess() {
        PermissionHelper.requestPermissions(this, this::doProcess, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }
}

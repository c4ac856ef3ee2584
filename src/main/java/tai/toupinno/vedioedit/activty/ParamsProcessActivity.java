/*
 * Base for screens that edit the video named by the intent extra paramsPath1 and write the result
 * to a separate output file. A subclass calls checkVideoPath first and stops if it returns false,
 * then calls checkPermissionThenProcess, which hands its doProcess to the permission helper.
 * doProcess can give the editor the listener from createProcessCallback. On success that listener
 * records the output as a type 1 ZpModel row and closes the screen; on failure it removes the file
 * at path and leaves the screen open.
 */
package tai.toupinno.vedioedit.activty;

import android.text.TextUtils;
import android.widget.Toast;

import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import VideoHandle.OnEditorListener;

import java.io.File;

import org.litepal.LitePal;

import tai.toupinno.vedioedit.ad.AdBaseActivity;
import tai.toupinno.vedioedit.entity.ZpModel;
import tai.toupinno.vedioedit.util.PermissionHelper;
import tai.toupinno.vedioedit.util.TimeUtils;

public abstract class ParamsProcessActivity extends AdBaseActivity {
    protected String videoPath;

    protected abstract void doProcess();

    /**
     * Stores the extra in videoPath and returns true only when it is non-empty and names an
     * existing file; otherwise it shows a toast and finishes. finish does not stop the caller's
     * code, so callers must return when this gives false.
     */
    protected boolean checkVideoPath() {
        this.videoPath = this.getIntent().getStringExtra("paramsPath1");
        if (!TextUtils.isEmpty(this.videoPath) && new File(this.videoPath).exists()) {
            return true;
        }

        Toast.makeText(this, "视频错误或不存在！", Toast.LENGTH_SHORT).show();
        this.finish();

        return false;
    }

    /**
     * path is the file that is cleaned up on failure and rescanned into the album on success;
     * outPath is the path written to the database. Each callback body goes through runOnUiThread,
     * so the dialog, toasts and finish run on the UI thread whichever thread calls the listener.
     */
    protected OnEditorListener createProcessCallback(final String path, final String outPath) {
        return new OnEditorListener() {
            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                ParamsProcessActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ParamsProcessActivity.this.dismissProgressDialog();
                        MediaUtils.deleteFromMediaStore(ParamsProcessActivity.this.hostActivity, path);
                        MediaUtils.deleteFromAlbum(ParamsProcessActivity.this.hostActivity, path);
                        FileUtils.delete(path);
                        Toast.makeText(ParamsProcessActivity.this.hostActivity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                ParamsProcessActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ParamsProcessActivity.this.dismissProgressDialog();
                        MediaUtils.refreshAlbum(ParamsProcessActivity.this.hostActivity, path);
                        Toast.makeText(ParamsProcessActivity.this.hostActivity, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show();
                        ZpModel model = new ZpModel();
                        model.path = outPath;
                        model.type = 1;
                        model.time = TimeUtils.getCurrentTime();
                        // Deleting any earlier type 1 row for outPath before saving keeps one
                        // record per output file when the same output is produced again.
                        LitePal.deleteAll(ZpModel.class, "type = 1 and path = ?", outPath);
                        model.save();
                        ParamsProcessActivity.this.finish();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }
        };
    }

    protected void checkPermissionThenProcess() {
        PermissionHelper.requestPermissions(this, this::doProcess, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }
}

/*
 * Records audio while the record button is held. A long press starts the recorder into a
 * timestamp-named .mp3 in the app's save directory. Lifting the finger stops it, posts a
 * RecordEvent with the path, name and displayed time on the default EventBus, and closes the
 * popup. A timer firing every 300 ms refreshes the mm:ss label while recording, and dismissing
 * cancels it.
 */
package tai.toupinno.vedioedit.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.quexin.pickmedialib.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.AsyncKt;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.App;
import tai.toupinno.vedioedit.ViewIds;
import tai.toupinno.vedioedit.entity.RecordEvent;
import tai.toupinno.vedioedit.util.AudioRecorder;

/**
 * 录音弹窗
 */
public final class RecordDialog extends BottomPopupView {
    private String fileName;
    private String filePath;
    private long startTime;
    private boolean recording;
    private final AudioRecorder recorder = new AudioRecorder();

    public RecordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_record;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(ViewIds.iv_close).setOnClickListener(view -> dismiss());

        // Starts ticking immediately, but each tick does nothing until recording is set.
        timer.schedule(timerTask, 0, 300);

        // The name is fixed once per popup, so every recording made in this popup targets the same
        // file.
        fileName = System.currentTimeMillis() + ".mp3";
        filePath = App.getContext().getSaveDir() + "/" + fileName;
        File file = FileUtils.getFile(filePath);

        // 长按开始录音
        findViewById(ViewIds.iv_record).setOnLongClickListener(view -> {
            startRecording(file);
            return true;
        });

        // 松开结束录音
        findViewById(ViewIds.iv_record).setOnTouchListener((view, event) -> {
            // Stops only while a recording is active, so a short tap that never triggered the long
            // press does nothing. Returning false leaves the event to the view, so long-press
            // detection still works.
            if (event.getAction() == MotionEvent.ACTION_UP && recording)
                stopRecording();
            return false;
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Each opening makes a new dialog, so its timer thread ends with it.
        timer.cancel();
    }

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's own thread, so the label update is posted to the UI thread.
            if (recording)
                AsyncKt.runOnUiThread(getContext(), context -> {
                    ((TextView) findViewById(ViewIds.tv_time)).setText(
                            TimeUtils.millis2String(System.currentTimeMillis() - startTime, "mm:ss"));
                    return Unit.INSTANCE;
                });
        }
    };

    private void startRecording(File file) {
        try {
            recorder.startRecord(file);
            // The recorder can return without throwing yet not be recording, so the flag is set
            // only after this check.
            if (recorder.isRecording()) {
                recording = true;
                startTime = System.currentTimeMillis();
                ((ImageView) findViewById(ViewIds.iv_record)).setImageResource(R.mipmap.ic_record_stop);
                ((TextView) findViewById(ViewIds.tv_hint)).setText("松开结束录音");
            } else
                ToastUtils.showShort("启动录音失败");
        } catch (Exception e) {
            ToastUtils.showShort("录音机已被占用或录音权限被禁止");
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        recorder.stopRecord();
        recording = false;
        ((ImageView) findViewById(ViewIds.iv_record)).setImageResource(R.mipmap.ic_record_play);
        ((TextView) findViewById(ViewIds.tv_hint)).setText("按住结束录音");
        ToastUtils.showShort("录音完成");

        EventBus.getDefault().post(new RecordEvent(filePath, fileName,
                ((TextView) findViewById(ViewIds.tv_time)).getText().toString()));
        dismiss();
    }
}

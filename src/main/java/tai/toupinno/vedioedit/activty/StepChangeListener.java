/*
 * Maps the left thumb value of the speed seek bar to five bands: [1,2) gives 0.25, [2,3) gives
 * 0.5, [3,4) gives 1.0, [4,5) gives 2.0, and any other value gives 4.0. Each speed is written to
 * the host through VariableSpeedActivity.setSpeed. For the first four bands the shared list is
 * rebuilt with five entries, one thumb image for each band up to the current one and step images
 * after it, and is pushed to the seek bar. The last branch changes only the speed.
 */
package tai.toupinno.vedioedit.activty;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;

import red.phones.tpop.R;

import tai.toupinno.vedioedit.ViewIds;

/**
 * 根据滑块所在档位设置播放速度，并高亮已经过的档位
 */
public final class StepChangeListener implements OnRangeChangedListener {
    /**
     * Created empty by VariableSpeedActivity.init and shared with it; each banded change clears
     * and refills it.
     */
    final ArrayList<Integer> steps;
    final VariableSpeedActivity host;

    StepChangeListener(ArrayList<Integer> steps, VariableSpeedActivity host) {
        this.steps = steps;
        this.host = host;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // Example: a leftValue of 2.4 fails this test and matches the next one, so the first two
        // entries become thumb images and the speed is 0.5.
        if (leftValue >= 1.0F && leftValue < 2.0F) {
            steps.clear();
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            ((RangeSeekBar) host.findViewById(ViewIds.speedSeekBar)).setStepsDrawable(steps);
            VariableSpeedActivity.setSpeed(host, 0.25F);
        } else if (leftValue >= 2.0F && leftValue < 3.0F) {
            steps.clear();
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            ((RangeSeekBar) host.findViewById(ViewIds.speedSeekBar)).setStepsDrawable(steps);
            VariableSpeedActivity.setSpeed(host, 0.5F);
        } else if (leftValue >= 3.0F && leftValue < 4.0F) {
            steps.clear();
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_step);
            steps.add(R.mipmap.ic_variable_speed_step);
            ((RangeSeekBar) host.findViewById(ViewIds.speedSeekBar)).setStepsDrawable(steps);
            VariableSpeedActivity.setSpeed(host, 1.0F);
        } else if (leftValue >= 4.0F && leftValue < 5.0F) {
            steps.clear();
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_thumb);
            steps.add(R.mipmap.ic_variable_speed_step);
            ((RangeSeekBar) host.findViewById(ViewIds.speedSeekBar)).setStepsDrawable(steps);
            VariableSpeedActivity.setSpeed(host, 2.0F);
        } else {
            VariableSpeedActivity.setSpeed(host, 4.0F);
        }
    }

    /**
     * Touch start and stop are ignored; the speed follows every value change instead.
     */
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }
}

// Stand-in for the media picker library's contract (library not served): starts
// MediaPickerActivity with a MediaPickerParameter and turns its answer into a MediaPickerResult.
package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    private int requestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        requestCode = input.getRequestCode();
        ArrayList<String> selected = new ArrayList<>();
        for (MediaModel m : input.getSelectedMedia()) selected.add(m.getPath());
        return new Intent(context, MediaPickerActivity.class)
                .putExtra(MediaPickerActivity.EXTRA_TYPE, input.getType())
                .putExtra(MediaPickerActivity.EXTRA_MAX, input.getMax())
                .putExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, input.getRequestCode())
                .putStringArrayListExtra(MediaPickerActivity.EXTRA_SELECTED, selected);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        int code = intent != null ? intent.getIntExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, requestCode) : requestCode;
        ArrayList<MediaModel> list = intent == null ? null : intent.getParcelableArrayListExtra(MediaPickerActivity.EXTRA_RESULT);
        if (resultCode == Activity.RESULT_OK && list != null) return new MediaPickerResult(true, code, list);
        return new MediaPickerResult(false, code, null);
    }
}

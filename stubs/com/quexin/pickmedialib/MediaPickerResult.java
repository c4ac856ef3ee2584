// Stand-in for the media picker library's result (library not served): whether items were picked,
// the request code and the picked items.
package com.quexin.pickmedialib;

import java.util.ArrayList;

public class MediaPickerResult {

    private final boolean picked;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public MediaPickerResult(boolean picked, int requestCode, ArrayList<MediaModel> resultData) {
        this.picked = picked;
        this.requestCode = requestCode;
        this.resultData = resultData == null ? new ArrayList<>() : resultData;
    }

    public boolean isPicked() {
        return picked;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}

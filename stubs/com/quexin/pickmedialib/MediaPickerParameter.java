// Stand-in for the media picker library's request (library not served): kind of media, how many
// may be ticked, request code and preselected items.
package com.quexin.pickmedialib;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerParameter {

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private int type = TYPE_PICTURE;
    private int max = 1;
    private int requestCode;
    private final ArrayList<MediaModel> selectedMedia = new ArrayList<>();

    public MediaPickerParameter picture() {
        type = TYPE_PICTURE;
        return this;
    }

    public MediaPickerParameter video() {
        type = TYPE_VIDEO;
        return this;
    }

    public MediaPickerParameter audio() {
        type = TYPE_AUDIO;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter selectedMedia(List<MediaModel> selected) {
        selectedMedia.clear();
        if (selected != null) selectedMedia.addAll(selected);
        return this;
    }

    public int getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }
}

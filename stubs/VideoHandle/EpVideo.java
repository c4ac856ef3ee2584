// Stand-in for the EpMedia video editor library (not served): a video plus the edits EpEditor.exec applies.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String videoPath;
    float clipStart = -1;
    float clipDuration = -1;
    boolean crop;
    float cropWidth, cropHeight, cropX, cropY;
    int rotation;
    boolean flip;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Keeps duration seconds starting at start seconds. */
    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    /** Keeps the width x height pixel area whose top-left corner is (x, y). */
    public EpVideo crop(float width, float height, float x, float y) {
        crop = true;
        cropWidth = width;
        cropHeight = height;
        cropX = x;
        cropY = y;
        return this;
    }

    /** Rotates counterclockwise by 90, 180 or 270 degrees, as EpMedia does; isFlip also mirrors horizontally. */
    public EpVideo rotation(int rotation, boolean isFlip) {
        this.rotation = rotation;
        this.flip = isFlip;
        return this;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}

// Stand-in for the EpMedia video editor library (not served): a picture overlaid on a video.
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int picX;
    final int picY;
    final float picWidth;
    final float picHeight;
    final boolean isAnimation;

    /** The picture at picPath is scaled to picWidth x picHeight and drawn at (picX, picY); isAnimation loops an animated picture (GIF). */
    public EpDraw(String picPath, int picX, int picY, float picWidth, float picHeight, boolean isAnimation) {
        this.picPath = picPath;
        this.picX = picX;
        this.picY = picY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.isAnimation = isAnimation;
    }
}

// Stand-in for the cropper fork's aspect-ratio entry (not served): a title and an X:Y ratio, fixed or free.
package com.edmodo.cropper.ratio;

public class AspectRatioItem {
    private final String title;
    private final int aspectRatioX;
    private final int aspectRatioY;
    private final boolean fixed;

    public AspectRatioItem(String title, int aspectRatioX, int aspectRatioY, boolean fixed) {
        this.title = title;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixed = fixed;
    }

    public String getTitle() {
        return title;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public boolean isFixed() {
        return fixed;
    }
}

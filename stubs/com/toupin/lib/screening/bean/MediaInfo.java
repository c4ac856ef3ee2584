// Stand-in for the screening library's MediaInfo (library not served): what to cast; media type 1 picture, 2 video, 3 audio.
package com.toupin.lib.screening.bean;

public class MediaInfo {

    private String base64Url;
    private String sourceUrl;
    private String name;
    private int mediaType;

    public String getBase64Url() {
        return base64Url;
    }

    public void setBase64Url(String base64Url) {
        this.base64Url = base64Url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}

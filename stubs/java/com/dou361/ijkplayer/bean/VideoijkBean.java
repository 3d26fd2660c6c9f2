package com.dou361.ijkplayer.bean;

/**
 * Stand-in for ijkplayer's video source: a stream label and its url.
 */
public class VideoijkBean {
    private String stream;
    private String url;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

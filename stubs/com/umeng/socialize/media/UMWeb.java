// Stand-in for the Umeng share SDK (not served): a link card to share.
package com.umeng.socialize.media;

public class UMWeb {
    public String url, title, description;
    public UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}

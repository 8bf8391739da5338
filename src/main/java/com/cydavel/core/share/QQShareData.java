/*
 * Plain holder for the five strings that QQShareManager.shareData copies into the QQ share Bundle;
 * nothing is checked and every field may stay null.
 */
package com.cydavel.core.share;

/**
 * What is shared to QQ: a web page with title, summary and picture.
 */
public class QQShareData {

    /**
     * Sent as the app name, not as part of the shared page.
     */
    private String name;
    private String imageUrl;
    /**
     * The page the share opens; desc is sent as its summary.
     */
    private String url;
    private String title;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

/*
 * Holds a news item's category, id and provider id, with no logic beyond getters and setters.
 */
package com.welsalin.jbp.bean;

public class NewsDetailBean {
    private String category;
    private String newsId;
    private int newsProviderId;

    public String getCategory() {
        return category;
    }

    public String getNewsId() {
        return newsId;
    }

    public int getNewsProviderId() {
        return newsProviderId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setNewsProviderId(int newsProviderId) {
        this.newsProviderId = newsProviderId;
    }
}

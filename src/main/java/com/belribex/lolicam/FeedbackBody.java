package com.belribex.lolicam;

/**
 * The feedback text as the user typed it, before it is encoded into the form.
 */
public class FeedbackBody {
    public String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

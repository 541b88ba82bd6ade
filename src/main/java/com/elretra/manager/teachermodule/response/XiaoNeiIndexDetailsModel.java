package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

/**
 * The body of a notice: its content (HTML), thumbnail, whether it has audio or a vote, the grades
 * it went to, and its like and comment counts.
 */
public class XiaoNeiIndexDetailsModel implements Serializable {
    private String content;
    private String thum;
    private int exist_voice;
    private int exist_vote;
    private String object;
    private int zan_num;
    private int comment_num;

    public String getContent() {
        return content;
    }

    public String getThum() {
        return thum;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }
}

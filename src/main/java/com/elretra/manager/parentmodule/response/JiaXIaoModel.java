/*
 * Holds one notice entry's content, counts and questionnaire window. Most fields are read-only,
 * but the read flag and the like and comment counts can be changed in place after loading.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a notice (家校公告) entry of the home-school feed.
 */
public class JiaXIaoModel implements Serializable {
    private int is_read;
    /**
     * The questionnaire window is two strings, shown as received and never parsed here.
     */
    private String questionnaire_start_time;
    private String questionnaire_end_time;
    private int zan_num;
    private int comment_num;
    private String thum;
    private String content;
    /**
     * exist_voice and exist_vote are raw int flags.
     */
    private int exist_voice;
    private int exist_vote;
    private int questionnaire_id;
    private int aid;

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getQuestionnaire_start_time() {
        return questionnaire_start_time;
    }

    public String getQuestionnaire_end_time() {
        return questionnaire_end_time;
    }

    public int getZan_num() {
        return zan_num;
    }

    /**
     * Setting a count changes only this object, and nothing here sends the new value back to the
     * server.
     */
    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public String getThum() {
        return thum;
    }

    public String getContent() {
        return content;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public int getQuestionnaire_id() {
        return questionnaire_id;
    }

    public int getAid() {
        return aid;
    }
}

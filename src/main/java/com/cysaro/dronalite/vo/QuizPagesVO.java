/*
 * Serializable model of one quiz page: question text with an optional image URL, an id, a question
 * type, an index and a free-text sub-answer, plus option lists and answer bookkeeping. The list
 * and map fields start empty and their getters hand back the live collections, so adding to
 * getOptionList() or getAnswerMap() changes this page directly. The setters replace a collection
 * wholesale and accept null.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class QuizPagesVO implements Serializable {

    /**
     * qnImageUrl and id start null while question, qType and subAns start empty, so getQnurl and
     * getId need null checks that the other text getters do not.
     */
    private String qnImageUrl ,question = "" , id , qType = "" , subAns = "";
    private int index ;
    private ArrayList<Integer> anslist = new ArrayList<>();
    private ArrayList<OptionsVO> correctOptionList = new ArrayList<>();
    private ArrayList<OptionsVO> optionList = new ArrayList<>();
    /**
     * Keys are Integers and values Strings; which index each key refers to is decided by callers,
     * not by this class.
     */
    private HashMap<Integer,String> answerMap = new HashMap<>();
    private ArrayList<Integer> selected_Index_To_Show = new ArrayList<>();


    public ArrayList<Integer> getAnslist() {
        return anslist;
    }

    public HashMap<Integer, String> getAnswerMap() {
        return answerMap;
    }

    public ArrayList<OptionsVO> getCorrectOptionList() {
        return correctOptionList;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<OptionsVO> getOptionList() {
        return optionList;
    }

    public String getQnurl() {
        return qnImageUrl;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<Integer> getSelected_Index_To_Show() {
        return selected_Index_To_Show;
    }

    public String getSubAns() {
        return subAns;
    }

    public String getqType() {
        return qType;
    }

    public void setAnslist(ArrayList<Integer> anslist) {
        this.anslist = anslist;
    }

    public void setAnswerMap(HashMap<Integer, String> answerMap) {
        this.answerMap = answerMap;
    }

    public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
        this.correctOptionList = correctOptionList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOptionList(ArrayList<OptionsVO> optionList) {
        this.optionList = optionList;
    }

    public void setQnurl(String qnImageUrl) {
        this.qnImageUrl = qnImageUrl;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
        this.selected_Index_To_Show = selected_Index_To_Show;
    }

    public void setSubAns(String subAns) {
        this.subAns = subAns;
    }

    public void setqType(String qType) {
        this.qType = qType;
    }
}

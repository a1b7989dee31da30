/*
 * One translation record: source and target language codes and names, creation time, both texts,
 * and a selection flag.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 一条翻译记录
 */
public class TranslateInfo {
    public String fromLgAbbr;
    public String fromLgName;
    public String toLgAbbr;
    public String toLgName;
    public String creatTime;
    public String fromTxt;
    public String toTxt;
    public boolean isSelect;
}

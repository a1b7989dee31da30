/*
 * Reply of a work save; the int data is the new upload id and stays 0 when the reply omits it.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 保存作品的回复：data = 新的上传 id
 */
public class SaveFileData {
    public int data;
}

/*
 * Carries a video's name, file path and a title to attach when sharing.
 */
package com.selvora.xianjian.entity;

public class QiQuShareTikTok {
    public String videoName;
    public String videoPath;
    public String title;//添加的标题
}

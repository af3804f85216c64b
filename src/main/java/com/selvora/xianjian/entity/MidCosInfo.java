package com.selvora.xianjian.entity;

import java.util.List;

/**
 * Plain data holder; exData starts as an empty string while every other field starts null.
 */
public class MidCosInfo{
    public String bucket;//桶
    public String region;//所属地域
    public List<String> cosPaths;//资源索引
    //文件保存
    public List<String> filePaths;//保存路径
    public String saveDirPath;//保存的路径
    //存储游戏数据
    public String exData="";
    //资源路径
    public List<String> imagePath;//图片
    public String playerId;//用户的信息
    public String cosDirPath;//用户cos云端路径
}

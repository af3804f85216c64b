/*
 * Holds page source, encoding and MIME type, placement and size, and a JS interface scheme.
 */
package com.selvora.xianjian.entity;

//网页通道调用
public class QiQuWebViewInfo {
    public String url;
    public String data;
    public String encoding;
    public int top;
    public int left;
    public int width;
    public int height;
    public String mimeType;
    public String JSInterfaceScheme;
}

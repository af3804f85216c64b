package com.selvora.xianjian.entity;

/**
 * The role whose customer service the game opens; parsed from Unity's JSON like an event.
 */
public class QiQuZsyServicer extends QiQuEvent {
    public QiQuZsyServicer(String jstr) {
        super(jstr);
    }
}

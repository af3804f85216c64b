/*
 * Plain holder of identifiers, key and flags; openFloat defaults false.
 */
package com.tellelix.config.entity;

public class MidMSConfig {

    public String midId;
    public String appId;
    public String appKey;
    public String forum;
    public boolean openFloat = false;
    public String adsrc;
}

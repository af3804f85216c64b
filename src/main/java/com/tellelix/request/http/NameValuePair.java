/*
 * Name and value pair that toString renders as a URL-encoded name=value fragment; the name is
 * required and the value may be null.
 */
package com.tellelix.request.http;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * url 名值对
 */
public class NameValuePair implements Cloneable, Serializable {

    private final String name;

    private final String value;

    /**
     * 默认的构造函数
     *
     * @param name 名称，不允许为null
     * @param value 值，可以为null
     */
    public NameValuePair(final String name, final String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public NameValuePair clone() {
        try {
            return (NameValuePair)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(final Object object) {
        // Equality is by identity only, so two pairs with the same name and value are not equal.
        return (this == object);
    }


    @Override
    public String toString() {
        // With no value, the bare name is returned unencoded; otherwise both parts are encoded,
        // for example a space becomes +.
        if (value == null) {
            return name;
        } else {
            return URLEncoder.encode(name) + "=" + URLEncoder.encode(value);
        }
    }

}

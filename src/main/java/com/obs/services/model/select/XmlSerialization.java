/*
 * Base class for select types that write themselves into an OBSXMLBuilder.
 */
package com.obs.services.model.select;

import com.obs.services.internal.xml.OBSXMLBuilder;

public abstract class XmlSerialization {

    abstract void appendToXml(OBSXMLBuilder builder);

    /**
     * Writes newline, carriage return, tab and form feed as a backslash plus a letter, so a tab
     * becomes the two characters backslash and t; all other characters pass through unchanged.
     */
    protected String charToString(Character c) {
        if (c == '\n') return "\\n";
        if (c == '\r') return "\\r";
        if (c == '\t') return "\\t";
        if (c == '\f') return "\\f";
        return c.toString();
    }

}

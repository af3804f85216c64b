/*
 * Three modes as plain constants; their names and order carry no behavior here.
 */
package com.tormerel.jtlyanalyticsV2;

/**
 * How user properties are updated: set, added to, or set only once.
 */
public enum PropertiesType {
    user_set,
    user_add,
    user_setOnce
}

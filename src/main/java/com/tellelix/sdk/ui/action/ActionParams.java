/*
 * Gives an action the current dialog and its numbered input strings.
 */
package com.tellelix.sdk.ui.action;

import com.tellelix.sdk.dialog.DialogStyle;

public interface ActionParams {

    DialogStyle getCurrentView();

    String getArg(int index);

}

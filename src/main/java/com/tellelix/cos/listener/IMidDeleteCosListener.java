/*
 * Callback for a delete result: success flag, list of strings and error text.
 */
package com.tellelix.cos.listener;

import java.util.List;

public interface IMidDeleteCosListener {
    /*
    *  删除回调
    * */
    void onDelete(boolean isSuccess, List<String> deleteList, String deleteError);
}

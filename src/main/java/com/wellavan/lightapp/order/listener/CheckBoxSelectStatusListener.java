/*
 * Callback that receives the current number of selected checkboxes.
 */
package com.wellavan.lightapp.order.listener;

public interface CheckBoxSelectStatusListener {

    void selectedCount(int count);
}

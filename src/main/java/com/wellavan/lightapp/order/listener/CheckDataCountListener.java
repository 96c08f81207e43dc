/*
 * Callback that receives a data count as an int.
 */
package com.wellavan.lightapp.order.listener;

public interface CheckDataCountListener {

    void dataCount(int count);
}

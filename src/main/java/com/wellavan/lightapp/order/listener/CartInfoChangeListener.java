/*
 * Callback notified, without arguments, when cart information changes.
 */
package com.wellavan.lightapp.order.listener;

public interface CartInfoChangeListener {

    void change();
}

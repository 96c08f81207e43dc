/*
 * Callback that lets an item row ask its owner to remove it.
 */
package com.wellavan.lightapp.kehu.view;

import android.view.View;

public interface AgencyItemInterface {
	void deleteItem(View v);
}

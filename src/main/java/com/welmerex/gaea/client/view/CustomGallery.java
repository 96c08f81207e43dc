package com.welmerex.gaea.client.view;

import android.content.Context;
import android.widget.Gallery;

/** Gallery of the embedded photo upload view. */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

    public CustomGallery(Context context) {
        super(context);
    }
}

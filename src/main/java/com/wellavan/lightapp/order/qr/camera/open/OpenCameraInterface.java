/*
 * Thin wrapper that opens the default camera through the legacy android.hardware.Camera API.
 */
package com.wellavan.lightapp.order.qr.camera.open;

import android.hardware.Camera;

public class OpenCameraInterface {

    public static Camera open() {
        return Camera.open();
    }
}

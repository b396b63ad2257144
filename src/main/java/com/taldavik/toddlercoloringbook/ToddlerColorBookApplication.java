/*
 * Application class that adds no behaviour beyond the platform default.
 */
package com.taldavik.toddlercoloringbook;

import android.app.Application;

public class ToddlerColorBookApplication extends Application {
}

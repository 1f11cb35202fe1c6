package com.mob;

import android.app.Application;

/**
 * Plain stand-in for the Mob sharing service's application base class.
 */
public class MobApplication extends Application {
}

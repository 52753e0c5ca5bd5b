package com.darket.dexun.libui.base

import android.app.Activity

/** Base of the app's screens; they use only Activity's own members. */
abstract class BaseActivity : Activity()

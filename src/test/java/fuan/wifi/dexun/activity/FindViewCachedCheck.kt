package fuan.wifi.dexun.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.*
import we.fuan.zhushou.R

/** A screen's findViewCached keeps a view it found, even once gone from the layout, and never caches a miss. */
fun assertCachesFoundViewsOnly(activity: Activity, findViewCached: (Int) -> View?, missingId: Int) {
    val back = findViewCached(R.id.back_img)!!
    val layout = back.parent as ViewGroup
    layout.removeView(back)
    assertSame(back, findViewCached(R.id.back_img))

    assertNull(findViewCached(missingId))
    val added = View(activity).apply { id = missingId }
    layout.addView(added)
    assertSame(added, findViewCached(missingId))
}

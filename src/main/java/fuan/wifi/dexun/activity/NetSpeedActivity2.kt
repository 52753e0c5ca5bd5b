/*
 * Shows a speed-test screen that only animates: a Lottie animation plays while three icons spin
 * one after another, each spin's end starting the next. When the third spin ends, the icons and
 * the action button switch to their finished drawables and the Lottie animation stops. The back
 * image and the action button both just close the activity. Views are fetched through
 * findViewCached, so each id is searched for in the layout once.
 */
package fuan.wifi.dexun.activity

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.darket.dexun.libui.base.BaseActivity
import we.fuan.zhushou.R

class NetSpeedActivity2 : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_speed2)

        findViewById<View>(R.id.back_img).setOnClickListener {
            onBackClicked()
        }

        startAnimating()

        (findViewCached(R.id.btnAction) as Button).setOnClickListener {
            onActionButtonClicked()
        }
    }

    private fun onBackClicked() {
        finish()
    }

    private fun onActionButtonClicked() {
        finish()
    }

    private fun startAnimating() {
        (findViewCached(R.id.net_speed_lottie) as LottieAnimationView).playAnimation()

        // Each icon gets its own instance because each carries a different end block, and a shared
        // instance could hold only one listener.
        val anim1 = createSpinAnimation()
        val anim2 = createSpinAnimation()
        val anim3 = createSpinAnimation()

        (findViewCached(R.id.dummy_ic_1) as ImageView).startAnimation(anim1)
        // Attaching the listener after startAnimation still works, because the end callback comes
        // later, once the spins finish.
        anim1.runOnAnimationEnd {
            setLoadingCompleteBackground(findViewCached(R.id.dummy_ic_1) as ImageView)
            (findViewCached(R.id.dummy_ic_2) as ImageView).startAnimation(anim2)
        }

        anim2.runOnAnimationEnd {
            setLoadingCompleteBackground(findViewCached(R.id.dummy_ic_2) as ImageView)
            (findViewCached(R.id.dummy_ic_3) as ImageView).startAnimation(anim3)
        }

        // This is the last step of the chain, about 18 seconds after the start, since each icon
        // spins for roughly 6 seconds.
        anim3.runOnAnimationEnd {
            setLoadingCompleteBackground(findViewCached(R.id.dummy_ic_3) as ImageView)
            (findViewCached(R.id.btnAction) as Button).background =
                ContextCompat.getDrawable(this, R.mipmap.net_speed_finish)
            (findViewCached(R.id.net_speed_lottie) as LottieAnimationView).cancelAnimation()
        }
    }

    private fun setLoadingCompleteBackground(icon: ImageView) {
        icon.background = ContextCompat.getDrawable(this, R.mipmap.loading_complete)
    }

    /**
     * setAnimationListener replaces any earlier listener, so each animation holds one end block;
     * onAnimationEnd fires once, after all repeats.
     */
    private fun RotateAnimation.runOnAnimationEnd(block: () -> Unit) {
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                block()
            }
        })
    }

    private fun createSpinAnimation(): RotateAnimation {
        return RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            // With repeatCount 2 the spin plays three times, giving 6000 ms per icon; fillAfter
            // keeps the final rotation.
            duration = 2000
            repeatCount = 2
            fillAfter = true
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id once and keeps it; returns null when the view does not exist
    fun findViewCached(@IdRes id: Int): View? {
        // The early return skips storing, so a missing id is never cached and is searched again on
        // the next call.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }
}

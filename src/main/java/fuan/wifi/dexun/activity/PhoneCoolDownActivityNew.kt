/*
 * Runs a timed cool-down screen: a progress bar animates from 0 to 100 over five seconds while a
 * text view shows the current percentage. When the animation ends, the image switches to a
 * finished drawable and fades in, the status text changes to a completion message, and the bar and
 * percentage are hidden. The back image only closes the activity.
 */
package fuan.wifi.dexun.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.darket.dexun.libui.base.BaseActivity
import we.fuan.zhushou.R

class PhoneCoolDownActivityNew : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_cool_down_new)

        findViewById<View>(R.id.back_img).setOnClickListener {
            onBackClicked()
        }
        startProgressAnimation()
    }

    private fun onBackClicked() {
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun startProgressAnimation() {
        val progressBar = findViewCached(R.id.progressBar) as ProgressBar
        // ObjectAnimator drives the bar by calling its progress setter with each animated integer.
        val animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)

        animator.duration = 5000

        // Linear timing makes the percentage rise evenly: 2500 ms into the 5000 ms run, the value
        // is 50.
        animator.interpolator = LinearInterpolator()

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                (findViewCached(R.id.cool_down_anim) as ImageView).background = ContextCompat.getDrawable(
                    this@PhoneCoolDownActivityNew,
                    R.mipmap.cool_down_finish_image
                )
                // The finished image is already set, so the fade-in shows the new drawable.
                val fadeInAnimation =
                    AnimationUtils.loadAnimation(this@PhoneCoolDownActivityNew, R.anim.fade_in)
                (findViewCached(R.id.cool_down_anim) as ImageView).startAnimation(fadeInAnimation)
                (findViewCached(R.id.tvLoadingText) as TextView).text = "降温完成，持续高温会损坏电\n池，要时常降温哦！"
                (findViewCached(R.id.progressBar) as ProgressBar).visibility = View.GONE
                (findViewCached(R.id.tvProgress) as TextView).visibility = View.GONE
            }
        })

        // This runs on every frame, so the percentage text tracks the bar until the end listener
        // hides it.
        animator.addUpdateListener { valueAnimator ->
            updateProgressText(valueAnimator)
        }

        animator.start()
    }

    private fun updateProgressText(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Int
        (findViewCached(R.id.tvProgress) as TextView).text = "$value%"
    }

    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id once and keeps it; returns null when the view does not exist
    fun findViewCached(@IdRes id: Int): View? {
        // A failed lookup returns before storing anything, so only views that are found get
        // cached.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }
}

/*
 * Robolectric tests for PhoneCoolDownActivityNew that pause the choreographer and step the main
 * looper in 16 ms frames, so the progress animation can be read at set times. The main test
 * expects about a quarter at 1248 ms and half at 2496 ms. By 5088 ms it expects the bar and
 * percent hidden, the completion text and image shown, and a fade running on the image. The other
 * tests check that the back image closes the screen and run the shared findViewCached check.
 */
package fuan.wifi.dexun.activity

import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import we.fuan.zhushou.R
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class PhoneCoolDownActivityNewTest {
    private lateinit var activity: PhoneCoolDownActivityNew

    @Before
    fun start() {
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(PhoneCoolDownActivityNew::class.java).setup().get()
    }

    /** Runs the main looper's clock on by [ms], one frame at a time. */
    private fun advance(ms: Long) = repeat((ms / 16).toInt()) {
        // Each call drops the remainder below 16 ms, so advance(1250) runs 78 frames, 1248 ms, and
        // advance(2600) runs 2592 ms.
        shadowOf(Looper.getMainLooper()).idleFor(16, MILLISECONDS)
    }

    @Test
    fun progressRisesEvenlyThenTheCompletionStateShows() {
        val progressBar = activity.findViewCached(R.id.progressBar) as ProgressBar
        val tvProgress = activity.findViewCached(R.id.tvProgress) as TextView
        val tvLoadingText = activity.findViewCached(R.id.tvLoadingText) as TextView
        val image = activity.findViewCached(R.id.cool_down_anim)!!
        // The animator starts a frame late, so each reading may lag one percent.
        advance(1250)
        assertTrue(tvProgress.text.toString(), tvProgress.text.toString() in setOf("24%", "25%"))
        advance(1250)
        assertTrue(tvProgress.text.toString(), tvProgress.text.toString() in setOf("49%", "50%"))
        // The percent text must equal the bar's current progress.
        assertEquals(tvProgress.text.toString(), "${progressBar.progress}%")
        assertEquals(View.VISIBLE, tvProgress.visibility)
        assertEquals(View.VISIBLE, progressBar.visibility)
        // The image carries no animation until the completion state.
        assertNull(image.animation)

        advance(2600)
        assertEquals(View.GONE, progressBar.visibility)
        assertEquals(View.GONE, tvProgress.visibility)
        assertEquals("降温完成，持续高温会损坏电\n池，要时常降温哦！", tvLoadingText.text.toString())
        // Constant states are compared because getDrawable returns a new Drawable instance.
        assertEquals(activity.getDrawable(R.mipmap.cool_down_finish_image)!!.constantState, image.background.constantState)
        assertTrue(image.animation is AlphaAnimation)
    }

    @Test
    fun backImageClosesTheScreen() {
        activity.findViewById<View>(R.id.back_img).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun findViewCachedKeepsFoundViewsOnly() = assertCachesFoundViewsOnly(activity, activity::findViewCached, R.id.btnAction)
}

/*
 * Robolectric tests for NetSpeedActivity2 that move animations forward only when the test advances
 * the main looper's clock, so timing can be checked at fixed moments. Setup pauses the
 * choreographer, makes Lottie load on the calling thread, then builds the activity. advanceTo
 * moves the clock frame by frame and keeps the running total in elapsed. The tests check that the
 * icons complete about every 6000 ms, that the button and Lottie finish after the third icon, that
 * both clicks close the screen, and that findViewCached behaves as the shared check expects.
 */
package fuan.wifi.dexun.activity

import android.os.Looper
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import we.fuan.zhushou.R
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class NetSpeedActivity2Test {
    private lateinit var activity: NetSpeedActivity2
    /**
     * Total clock time since setup, so advanceTo targets are absolute, not relative to the last
     * call.
     */
    private var elapsed = 0L

    @Before
    fun start() {
        // A paused choreographer runs frame callbacks only when the looper clock moves, so
        // animators advance just inside idleFor.
        ShadowChoreographer.setPaused(true)
        LottieTask.EXECUTOR = Executor { it.run() } // loads the composition before the clock runs
        activity = Robolectric.buildActivity(NetSpeedActivity2::class.java).setup().get()
    }

    /** Runs the main looper's clock on to [ms] after the start, one frame at a time. */
    private fun advanceTo(ms: Long) {
        // Stops at the first multiple of 16 at or past ms, so advanceTo(500) leaves elapsed at
        // 512.
        while (elapsed < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(16, MILLISECONDS)
            elapsed += 16
        }
    }

    /**
     * Compares constant states because getDrawable builds a new Drawable each call; a null
     * background gives false.
     */
    private fun View.shows(drawable: Int) = background?.constantState == activity.getDrawable(drawable)!!.constantState

    @Test
    fun iconsFinishOneAfterAnotherThenTheButtonAndLottieFinish() {
        val lottie = activity.findViewCached(R.id.net_speed_lottie) as LottieAnimationView
        val button = activity.findViewCached(R.id.btnAction)!!
        val icons = listOf(R.id.dummy_ic_1, R.id.dummy_ic_2, R.id.dummy_ic_3).map { activity.findViewCached(it)!! }
        advanceTo(500)
        assertTrue(lottie.isAnimating)
        for ((i, icon) in icons.withIndex()) {
            // Checks 300 ms on each side of every 6000 ms mark; for i = 1 the second icon is still
            // loading at 11700 ms, and at 12300 ms the list reads [true, true, false].
            advanceTo(6000L * (i + 1) - 300)
            assertFalse(icon.shows(R.mipmap.loading_complete))
            assertFalse(button.shows(R.mipmap.net_speed_finish))
            assertTrue(lottie.isAnimating)
            advanceTo(6000L * (i + 1) + 300)
            assertEquals(List(3) { it <= i }, icons.map { it.shows(R.mipmap.loading_complete) })
        }
        assertTrue(button.shows(R.mipmap.net_speed_finish))
        assertFalse(lottie.isAnimating)
    }

    @Test
    fun backImageAndActionButtonCloseTheScreen() {
        activity.findViewById<View>(R.id.back_img).performClick()
        assertTrue(activity.isFinishing)
        // Uses a new activity because clicking back already left the first one finishing.
        val other = Robolectric.buildActivity(NetSpeedActivity2::class.java).setup().get()
        other.findViewById<View>(R.id.btnAction).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun findViewCachedKeepsFoundViewsOnly() = assertCachesFoundViewsOnly(activity, activity::findViewCached, R.id.tvProgress)
}

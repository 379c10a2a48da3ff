/*
 * Drives a 5000 ms PausableTimer with 1000 ms ticks on the paused main-looper clock, and checks
 * which ticks and finishes land in events.
 */
package timer

import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PausableTimerTest {

    @Before
    fun setUp() = TestHost.reset()

    /**
     * Each test gets a fresh list, since JUnit makes a new test instance for each method.
     */
    private val events = mutableListOf<String>()

    private fun timer() = object : PausableTimer(5000, 1000, true) {
        override fun onTick(millisUntilFinished: Long) { events += "$millisUntilFinished" }
        override fun onFinish() { events += "finish" }
    }.start()

    @Test
    fun pauseKeepsTimeLeftAndResumeFinishesOnce() {
        val timer = timer()
        TestHost.idle(2500)
        timer.pause()
        TestHost.idle(10_000)
        // Ticks fall at 0, 1000 and 2000 ms, so 2500 ms remain at the pause, and idling while
        // paused adds nothing.
        assertEquals(listOf("5000", "4000", "3000"), events)
        assertEquals(2500, timer.getRemainingMillis())

        timer.resume()
        TestHost.idle(10_000)
        // The last 500 ms are shorter than the interval: no tick, only the finish.
        assertEquals(listOf("5000", "4000", "3000", "2500", "1500", "finish"), events)

        // Started again after that pause and resume: the whole duration once more.
        events.clear()
        timer.start()
        TestHost.idle(10_000)
        assertEquals(listOf("5000", "4000", "3000", "2000", "1000", "finish"), events)
    }

    @Test
    fun cancelStopsTicksAndFinish() {
        val timer = timer()
        TestHost.idle(1500)
        timer.cancel()
        TestHost.idle(10_000)
        // Cancelled at 1500 ms, so only the ticks at 0 and 1000 ms have run.
        assertEquals(listOf("5000", "4000"), events)
    }
}

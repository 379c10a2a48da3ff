package timer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

/**
 * Counts down on the main looper. leftMillis doubles as the pause state: a positive value means
 * paused with that many milliseconds left, and zero means the time is read from endTime.
 */
abstract class PausableTimer {

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()

    private val handler: Handler
    private val interval: Long
    private var millisInFuture: Long = 0
    private val totalMillis: Long

    private var endTime: Long = 0
    private var leftMillis: Long = 0
    private var cancelled=false
    private val autoStart: Boolean


    /**
     *
     * @param millisInFuture The number of milliseconds in the future from the call to start() until the onFinish() callback fired
     * @param interval The interval in milliseconds,The interval at which the onTick(Long) callback is invoked.
     * @param autoStart start timer automatically
     */
    constructor(millisInFuture: Long,interval:Long,autoStart: Boolean){
        this.millisInFuture=millisInFuture
        this.totalMillis=millisInFuture

        this.interval=interval
        this.autoStart=autoStart
        // Messages are handled on the main looper, so onTick and onFinish always run on the main
        // thread. Locking on the timer keeps a tick from interleaving with start().
        handler= object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                synchronized(this@PausableTimer){
                    // A message taken off the queue before cancel() removed the rest must neither
                    // tick nor finish.
                    if (cancelled){
                        return
                    }
                    val millisLeft=getRemainingMillis()
                    if (millisLeft<=0){
                        cancel()
                        onFinish()
                    }else if (millisLeft<this@PausableTimer.interval){
                        this.sendMessageDelayed(this.obtainMessage(MSG_TICK), millisLeft)
                    }else{
                        val lastTickStart=SystemClock.elapsedRealtime()
                        onTick(millisLeft)
                        // take into account user's onTick taking time to execute
                        var delay=lastTickStart+ this@PausableTimer.interval-SystemClock.elapsedRealtime()

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay<0) delay+= this@PausableTimer.interval
                        // Example: with a 1000 ms interval and an onTick that took 2300 ms, delay
                        // starts at -1300 and is raised to 700, so ticks stay on interval
                        // boundaries.
                        sendMessageDelayed(this.obtainMessage(MSG_TICK), delay)
                    }
                }
            }
        }
    }

    /**
     * Cancel the countdown
     */
    fun cancel() {
        cancelled = true
        handler.removeMessages(MSG_TICK)
    }

    /**
     * Start countdown
     */
    @Synchronized
    fun start():PausableTimer{
        cancelled = false
        // A zero or negative duration finishes at once and leaves leftMillis at 0, so a later
        // resume() does nothing.
        if (millisInFuture<=0){
            onFinish()
        }else{
            this.leftMillis=totalMillis
        }
        // Without autoStart the timer stays paused with the full duration loaded until resume() is
        // called.
        if (autoStart) resume()
        return this
    }

    /**
     * Check if the countdown is pause
     * @return true if timer in pause, false otherwise
     */
    fun isPaused():Boolean{
        return this.leftMillis>0
    }

    /**
     * Check if the countdown is running
     * @return true if timer is running , false otherwise
     */
    fun isRunning():Boolean{
        return !isPaused()
    }

    /**
     * Pause a running countdown, run resume() to continue it
     */
    fun pause(){
        if (isRunning()){
            // The remaining time is captured before cancel() so resume() restarts from it. For
            // example, pausing 4 s into a 10 s countdown stores 6000.
            leftMillis=getRemainingMillis()
            cancel()
        }
    }
    /**
     * Resume a wake up Countdown
     * only wake up paused Countdown
     */
    fun resume(){
        if (isPaused()){
            cancelled = false
            this.millisInFuture=leftMillis
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
            endTime = SystemClock.elapsedRealtime() + this.millisInFuture
            handler.sendMessage(handler.obtainMessage(MSG_TICK))
            // The message sent above runs later on the looper, and by then getRemainingMillis must
            // read endTime rather than leftMillis.
            this.leftMillis=0
        }
    }


    /**
     * Returns the amount of time left in milliseconds until the onFinish call back is fired
     * @return The amount of time until finish for now ,in milliseconds
     */
    fun getRemainingMillis():Long{
        if (isPaused()){
            return leftMillis
        }
        val diff=endTime-SystemClock.elapsedRealtime()
        // The result is clamped so callers never see a negative value once endTime has passed.
        return if(diff<0) 0 else diff
    }

    companion object {
        /**
         * Every tick uses this one message code, so removeMessages clears all pending ticks.
         */
        private const val MSG_TICK = 1
    }
}

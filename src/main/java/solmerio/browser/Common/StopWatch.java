/*
 * Measures wall-clock intervals in milliseconds. start records the begin time, stop freezes the
 * end time, and getElapsedTime returns either the live interval or the frozen one. A startTime of
 * -1 marks a watch that was never started or was reset.
 */
package solmerio.browser.Common;

/**
 * A simple stopwatch - used for timing info
 */
public class StopWatch {
  private long startTime;
  private long stopTime;
  private boolean running;
  
  public StopWatch() {
    startTime = -1;
    stopTime = -1;
    running = false;
  }
  
  /** Start the watch.
   */
  public void start() {
    startTime = System.currentTimeMillis();
    running = true;
  }

  /** Stop the watch, note that this only freezes the time.
   * Does not reset the stopwatch.  
   */
  public void stop() {
    stopTime = System.currentTimeMillis();
    running = false;
  }

  /** Return the time elapsed since last start.  
   * If stopwatch still running that will be current
   * elapsed time, otherwise it will be the time between
   * last start() and stop() calls.
   */
  public float getElapsedTime() {
    // A stop without a prior start also lands here and returns 0, since startTime stays -1.
    if (startTime == -1) {
      return 0.0f; // never started
    }
    if (running) { // currently running
      return (System.currentTimeMillis()-startTime);
    } else { // not running
      return (stopTime-startTime);
    }
  }

  /** Reset the stopwatch
   */
  public void reset() {
    startTime=-1;
    stopTime=-1;
    running=false;
  }
}

/*
 * Sweeps a progress bar back and forth on a low-priority background thread to show activity. The
 * bar is labelled "Online" while the thread runs and "Ready" otherwise.
 */
package solmerio.swing;

import javax.swing.JProgressBar;

public class BusyProgressBar extends JProgressBar
  implements Runnable
{
  private Thread worker;

  public BusyProgressBar()
  {
    this.setString("Ready");
    this.setStringPainted(true);
  }

  public void start()
  {
    worker = new Thread(this);
    worker.setPriority(Thread.MIN_PRIORITY);
    worker.start();
  }

  public void stop()
  {
    releaseWorker();
  }

  public void run()
  {
    int percentComplete = 0;
    int delta = 1;
    this.setString("Online");
    Thread thisThread = Thread.currentThread();
    // stop, or a later start, replaces worker, so this thread leaves the loop at its next check
    // and then resets the bar to 0.
    while (worker == thisThread)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (Exception ex)
      {
        System.out.println(ex);
      }
      // Counts 0 up to 100 and back down, one step every 100 ms.
      if (percentComplete == 0) delta = 1;
      if (percentComplete == 100) delta = -1;

      percentComplete += delta;

      this.setValue(percentComplete);
    }
    this.setString("Ready");
    this.setValue(0);
  }

  private void releaseWorker()
  {
    worker = null;
  }
}

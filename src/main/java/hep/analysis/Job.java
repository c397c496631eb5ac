package hep.analysis;

import hep.analysis.peer.AnalysisApplication;
import hep.analysis.peer.JobPeer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

/**
 * A named analysis job. Work is delegated to a peer from the shared application, and folder sets
 * are kept per class and created on first use.
 */
public class Job {
  private Hashtable m_folderSets = new Hashtable();
  private Folder m_jobFolder;
  private JobPeer m_peer;
  /**
   * Shared by all jobs and loaded by the first Job constructed.
   */
  private static AnalysisApplication theApp;

  /**
   * Start of a chain of next-histogram guesses that lets findHistogram skip the folder search.
   */
  private Histogram last;  // Used in findHistogram
  private HistogramFolderSet cachedHistogramFolderSet;

  static Class histogramFolderSetClass;
  static Class jobClass;

   /**
    * Creates a new Job with the specified name.
    */
  public Job(String jobName) {
    if (theApp == null) {
      // Class name comes from the system property hep.analysis.application, defaulting to
      // StandAloneApp. Load failures become JobError.
      String clss = System.getProperty(
        "hep.analysis.application",
        "hep.analysis.standalone.StandAloneApp");

      try {
        theApp = (AnalysisApplication)Class.forName(clss).newInstance();
      }
      catch (ClassNotFoundException e) {
        throw new JobError("Standalone application not found: "+clss);
      }
      catch (InstantiationException e) {
        throw new JobError("Could not instantiate standalone application: "+clss);
      }
      catch (IllegalAccessException e) {
        throw new JobError("Could not access standalone application: "+clss);
      }
    }

    m_peer = theApp.createJobPeer(jobName, this);
    m_jobFolder = new JobFolder(jobName, this);
    m_jobFolder.setPeer(m_peer);
  }

   /**
    * Sets the EventSource for the input of the events that will be passed to
    * all the analyzers.
    */
  public void setEventSource(EventSource eventSource) {
    m_peer.setEventSource(eventSource);
  }

   /**
    * Adds an event analyzer that reads events, produces results and presents
    * them.
    */
  public void addEventAnalyzer(EventAnalyzer a) {
    m_peer.addEventAnalyzer(a);
  }

   /**
    * Removes an event analyzer.
    */
  public void removeEventAnalyzer(EventAnalyzer a) {
    m_peer.removeEventAnalyzer(a);
  }

   /**
    * Remove all event analyzers.
    */
  public void removeAllEventAnalyzers() {
    m_peer.removeAllEventAnalyzers();
  }

   /**
    * Causes the events to be read and processed until all the events are
    * analyzed.
    */
  public void go() {
    // 0 means run until every event has been analyzed; step() uses 1.
    go(0);
  }

   /**
    * Causes a single event to be read and processed.
    */
  public void step() {
    go(1);
  }

   /**
    * Causes the specified number of events to be read and processed.
    */
  public void go(int numberEventsToAnalyze) {
    m_peer.go(numberEventsToAnalyze);
  }

  public void rewind() {
    m_peer.rewind();
    // Passing false means rewind never creates a histogram folder set that did not exist yet.
    FolderSet hfs = histogramFolderSet(false);
    if (hfs != null) {
      ((HistogramFolder)(hfs.getRootFolder())).rewind();
    }
  }

   /**
    * Saves this job to a file named after the job with the ".javahist"
    * extension.
    */
  public void save() {
    save(m_jobFolder.getName()+".javahist");
  }

   /**
    * Saves this job to the specified file.
    */
  public void save(String filename) {
    save(new File(filename));
  }

   /**
    * Saves this job to the specified file as a gzip-compressed object stream.
    */
  public void save(File file) {
    try {
      // Closing the outer stream also closes the GZIP stream, which writes the gzip trailer.
      ObjectOutputStream os = new JobOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
      save(os);
      os.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error saving job"+e.getMessage());
    }
  }

   /**
    * Writes the job folder into a stream.
    */
  public void save(ObjectOutputStream os) throws IOException {
    os.writeObject(m_jobFolder);
  }

   /**
    * Dumps the contents of the Job into the peer's log stream.
    */
  public void dump() {
    PrintWriter dp = new PrintWriter(m_peer.getLogStream());
    dump(dp);
    // Flushed but not closed, so the peer's log stream stays usable.
    dp.flush();
  }

   /**
    * Dumps the contents of the Job into the specified dumpWriter.
    */
  public void dump(PrintWriter pw) {
    Enumeration e = m_folderSets.elements();
    while (e.hasMoreElements()) {
      ((FolderSet)(e.nextElement())).dump(pw);
    }
  }

  static Job currentJob() {
    // The Job is constructed only so that theApp gets loaded.
    if (theApp == null) new Job("Default Job");
    return theApp.currentJob();
  }

  static void setAnalysisApplication(AnalysisApplication theApp) {
    Job.theApp = theApp;
  }

  JobPeer getPeer() {
    return m_peer;
  }

  final Histogram findHistogram(String path) {
    return findHistogram(path, (HistogramFolder)(histogramFolderSet(true).getCurrentFolder()));
  }

  final Histogram findHistogram(String path, HistogramFolder currentFolder) {
    Histogram h;

      // check the last histogram
    if (last != null) {
      h = last.m_nextGuess;
      // Fast path: try the histogram that followed `last` the previous time. For fills in the
      // order A, B, A, B, after one pass A points to B and B points to A, so later lookups skip
      // the search.
      if (h != null && h.checkGuess(path, currentFolder)) {
        last = h;
        return h;
      }
    }

      // fall back on the slow search
    h = (Histogram)currentFolder.find(path);

    if (h == null) {
      // An unknown path creates a new histogram in the current folder, so this method never
      // returns null.
      h = new Histogram(path, currentFolder);
    }

    // Records h as the successor of the previous lookup, for the next fast-path guess.
    if (last != null) last.m_nextGuess = h;
    last = h;
    return h;
  }

  HistogramFolderSet histogramFolderSet(boolean create) {
    if (cachedHistogramFolderSet == null && create) {
      // The Class is loaded by name once and kept in a static field.
      cachedHistogramFolderSet = (HistogramFolderSet)getFolderSet(histogramFolderSetClass == null ? (histogramFolderSetClass = loadClass("hep.analysis.HistogramFolderSet")) : histogramFolderSetClass);
    }
    return cachedHistogramFolderSet;
  }

  final void done() {
    FolderSet fs = histogramFolderSet(false);
    if (fs != null)
      ((HistogramFolder)(fs.getRootFolder())).done();
  }

  final void resetFolders() {
    Enumeration e = m_folderSets.elements();
    while (e.hasMoreElements()) {
      ((FolderSet)(e.nextElement())).setCurrentFolder();
    }
  }

  void removeNotify(NamedObject no) {
    Enumeration e = m_folderSets.elements();
    while (e.hasMoreElements()) {
      FolderSet fs = (FolderSet)(e.nextElement());
      // Removing during enumeration is followed straight away by break, so the enumeration is
      // never advanced after the change.
      if (fs.getRootFolder() == no) {
        m_folderSets.remove(fs.getClass());
        if (fs == cachedHistogramFolderSet) cachedHistogramFolderSet = null;
        break;
      }
    }
  }

  FolderSet getFolderSet(Class folderSetClass) {
    FolderSet fs = (FolderSet)(m_folderSets.get(folderSetClass));
    if (fs == null) {
      try {
        // Every folder set class needs a public constructor taking a Job. One instance per class
        // is created and reused.
        fs = (FolderSet)folderSetClass.getConstructor(jobClass == null ? (jobClass = loadClass("hep.analysis.Job")) : jobClass).newInstance(new Object[] {this});
        m_folderSets.put(folderSetClass, fs);
      }
      catch(InvocationTargetException x) {
        throw new RuntimeException("Could not create folder set of "+folderSetClass+" :"+x.getTargetException());
      }
      catch(Exception x) {
        throw new RuntimeException("Could not create folder set of "+folderSetClass+" :"+x);
      }
    }
    return fs;
  }

  Folder getJobFolder() {
    return m_jobFolder;
  }

  static Class loadClass(String clss) {
    try {
      return Class.forName(clss);
    }
    catch (ClassNotFoundException x) {
      // Turns the checked exception into an Error, so callers need no throws clause.
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}

// Stand-in for the hep.analysis library: the application side of a job, which runs its events.
package hep.analysis.peer;

import hep.analysis.EventAnalyzer;
import hep.analysis.EventSource;

import java.io.OutputStream;

public interface JobPeer {
    void setEventSource(EventSource eventSource);

    void addEventAnalyzer(EventAnalyzer a);

    void removeEventAnalyzer(EventAnalyzer a);

    void removeAllEventAnalyzers();

    /** Analyzes the given number of events, or all of them for 0. */
    void go(int numberEventsToAnalyze);

    void rewind();

    OutputStream getLogStream();
}

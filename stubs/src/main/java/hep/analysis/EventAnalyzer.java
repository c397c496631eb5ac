// Stand-in for the hep.analysis library: analyzes the events of a job.
package hep.analysis;

public interface EventAnalyzer {
}

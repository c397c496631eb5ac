// Stand-in for the hep.analysis library: where a job reads its events from.
package hep.analysis;

public interface EventSource {
}

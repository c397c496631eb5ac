// Stand-in for the hep.analysis library: the data of one event.
package hep.analysis;

public interface EventData {
}

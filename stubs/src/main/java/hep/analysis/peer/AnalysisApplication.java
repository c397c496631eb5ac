// Stand-in for the hep.analysis library: the application that runs jobs, loaded by class name.
package hep.analysis.peer;

import hep.analysis.Job;

public interface AnalysisApplication {
    JobPeer createJobPeer(String jobName, Job job);

    Job currentJob();
}

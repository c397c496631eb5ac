// Stand-in for the hep.analysis library: a job could not be set up.
package hep.analysis;

public class JobError extends Error {
    public JobError(String message) {
        super(message);
    }
}

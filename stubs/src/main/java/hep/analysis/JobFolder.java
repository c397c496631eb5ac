// Stand-in for the hep.analysis library: the top folder of a job, named after it.
package hep.analysis;

public class JobFolder extends Folder {
    public JobFolder(String name, Job job) {
        super(name);
    }
}

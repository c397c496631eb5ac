// Stand-in for the hep.analysis library: a named folder of a job, attached to the job's peer.
package hep.analysis;

import hep.analysis.peer.JobPeer;

public abstract class Folder extends NamedObject {
    private transient JobPeer peer;

    protected Folder(String name) {
        super(name);
    }

    public void setPeer(JobPeer peer) {
        this.peer = peer;
    }
}

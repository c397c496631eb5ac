// Stand-in for the hep.analysis library: the object stream that a job is saved into.
package hep.analysis;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class JobOutputStream extends ObjectOutputStream {
    public JobOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}

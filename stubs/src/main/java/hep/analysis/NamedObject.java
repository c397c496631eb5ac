// Stand-in for the hep.analysis library: an object known by its name, such as a folder or a
// histogram.
package hep.analysis;

import java.io.Serializable;

public abstract class NamedObject implements Serializable {
    private final String name;

    protected NamedObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for the hep.analysis library: a tree of folders of one kind, with a current folder.
package hep.analysis;

import java.io.PrintWriter;

public abstract class FolderSet {
    private final Folder root;
    private Folder current;

    protected FolderSet(Folder root) {
        this.root = root;
        current = root;
    }

    public Folder getRootFolder() {
        return root;
    }

    public Folder getCurrentFolder() {
        return current;
    }

    /** Makes the root folder the current one again. */
    public void setCurrentFolder() {
        current = root;
    }

    public abstract void dump(PrintWriter pw);
}

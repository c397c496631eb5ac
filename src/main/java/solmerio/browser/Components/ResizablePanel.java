/*
 * Declares resizeContents, the single callback that resizable panels implement.
 */
package solmerio.browser.Components;

/**
 * A panel that lays its contents out again when it is resized (see ResizeAdapter).
 */
public interface ResizablePanel {
    void resizeContents();
}

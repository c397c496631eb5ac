/*
 * Declares an action that takes no arguments and returns nothing.
 */
package solmerio.browser.Common;

/**
 * An action without parameters and result
 */
public interface Function {

  public void run();

}

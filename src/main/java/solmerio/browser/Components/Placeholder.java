/*
 * An empty public class with no fields, methods or behavior.
 */
package solmerio.browser.Components;

public class Placeholder {}

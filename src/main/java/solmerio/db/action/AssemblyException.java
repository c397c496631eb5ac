/*
 * Checked exception that carries only a message.
 */
package solmerio.db.action;

public class AssemblyException extends Exception {
  public AssemblyException(String message){
    super(message);
  }
}

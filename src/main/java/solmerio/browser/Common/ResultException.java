/*
 * An unchecked argument exception carrying an optional message string.
 */
package solmerio.browser.Common;

public class ResultException extends IllegalArgumentException {
	public ResultException()
	{
	}

	public ResultException(String str)
	{
		super(str);
	}
}

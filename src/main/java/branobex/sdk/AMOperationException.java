/*
 * Checked exception for an operation the cloud refused; its message is the status and the response
 * body, joined by one space.
 */
package branobex.sdk;

/**
 * Thrown when the cloud refuses an operation with HTTP status 406 (not acceptable).
 */
public class AMOperationException extends Exception
{
	public AMOperationException(int status, String responseBody)
	{
		super(status + " " + responseBody);
	}
}

/*
 * Unchecked exception that createFile in ExternalStore and InternalStore throws when three or more
 * .json files already sit in their directory.
 */
package lang;

public class MaxCreatedFileException extends RuntimeException
{
    public MaxCreatedFileException()
    {
        super("Maximum arrays to activate has been reached.");
    }

    public MaxCreatedFileException(String message)
    {
        super(message);
    }

    public MaxCreatedFileException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MaxCreatedFileException(Throwable cause)
    {
        super(cause);
    }

}

/*
 * Unchecked exception with a default or caller-given message and an optional cause; being a
 * RuntimeException, it needs no throws clause.
 */
package lang;

public class MaxActiveArrayException extends RuntimeException
{
    public MaxActiveArrayException()
    {
        super("Maximum arrays to activate has been reached.");
    }

    public MaxActiveArrayException(String message)
    {
        super(message);
    }

    public MaxActiveArrayException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MaxActiveArrayException(Throwable cause)
    {
        super(cause);
    }

}

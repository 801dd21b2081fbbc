/**
 * Exception whose constructor ignores its connection argument and whose toString returns a fixed
 * message.
 */
public final class TrialExpiredException extends Exception
{
    public TrialExpiredException(SalesforceConnection sc)
    {
    }

    public final String toString()
    {
        return "30 days have passed since your first use or other reason";
    }

}

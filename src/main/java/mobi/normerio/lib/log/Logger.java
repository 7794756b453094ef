/*
 * Every logging method has an empty body and isTraceEnabled always returns false, so calls through
 * this Logger have no effect. The tag is stored at construction but never read.
 */
package mobi.normerio.lib.log;

public final class Logger {
    private String TAG = null;

    public Logger(String TAG)
    {
        this.TAG = TAG;
    }
    public void info(String message)
    {

    }
    public void warning(String message)
    {

    }
    public void infoWithError(String message, Throwable e)
    {

    }
    public void warnWithError(String message, Throwable e)
    {

    }
    public void debug(String message)
    {

    }
    public void error(String message, Throwable e)
    {

    }
    public boolean isTraceEnabled()
    {
        return false;
    }

    public void trace(String message)
    {

    }
}

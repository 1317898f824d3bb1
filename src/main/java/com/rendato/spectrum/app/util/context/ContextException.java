package com.rendato.spectrum.app.util.context;

import com.rendato.util.resource.ResourceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception describing a failure on a context object at a given scope.
 */
public class ContextException extends Exception
{
    /**
     * Each field stays null when the constructor used does not supply it.
     */
    private String tag         = null;
    private String id          = null;
    private String scope       = null;
    private String className   = null;
    /**
     * Kept in its own field, not passed to Exception as the cause, so getCause() returns null.
     */
    private Throwable nestedException = null;

    /**
     * Creates a new ContextException object.
     *
     * @param tag resource tag of the error message
     * @param id context object identifier
     * @param scope scope
     */
    public ContextException (String tag, String id, String scope)
    {
        this .tag = tag;
        this .id = id;
        this.scope = scope;
    }
    
    /**
     * Create a new ContextException object.
     * @param tag resource tag of the error message
     * @param id context object identifier
     * @param scope scope
     * @param className the name of the object class
     */
    public ContextException (String tag, String id, String scope, String className)
    {
        this .tag = tag;
        this .id = id;
        this.scope = scope;
        this .className = className;
    }
    
    /**
     * Creates a new ContextException object.
     * @param tag resource tag of the error message
     * @param id context object identifier
     * @param scope scope
     * @param className the name of the object class
     * @param nestedException the nested exception
     */
    public ContextException (String tag, String id, String scope,
        String className, Throwable nestedException)
    {
        this .tag = tag;
        this .id = id;
        this.scope = scope;
        this .className = className;
        this .nestedException = nestedException;
    }

    /**
     * @return the tag String that characterizes the error
     */
    public String getTag()
    {
        return tag;
    }
    
    /**
     * @return ID of the context object
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return scope of the context object
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * @return name of the object class of the object
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * @return nested throwable
     */
    public Throwable getNestedException()
    {
        return nestedException;
    }

    /**
     * @return string representation of this exception
     */
    public String toString()
    {
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter (sw);
        // The tag is resolved to a message through ResourceManager each time toString() runs.
        writer.print ("ContextException: " + ResourceManager.getString (tag, null)
            + " id \"" + id + "\" at scope \"" + scope + "\"");
        if (className != null)
        {
            writer.print (", class \"" + className + "\"");
        }
        writer.println();
        if (nestedException != null)
        {
            // The nested stack trace is appended, so the string spans several lines.
            nestedException.printStackTrace (writer);
        }
        // Closing does not clear the StringWriter, so its content is still returned.
        writer.close();
        return sw.toString();
    }
}

package com.rendato.spectrum.app.util.render;

/**
 * An Exception for rendering errors
 */
public class RenderException extends Exception {
    /**
     * Default exception message.
     */
    protected static final String DEFAULT_MESSAGE = "Render error";

    /**
     * The exception's message.
     */
    protected String message;

    /**
     * The context at the time the error occurred.
     */
    protected RenderContext context;

    /**
     * The renderer's nested exception, if any.
     */
    protected Throwable nestedException;

    /**
     * Constructs a RenderException.
     * @param newMessage the exception's message.
     * @param newContext the context in which the exception occurred.
     * @param newNestedException the exception that caused this renderer to throw a RenderException.
     */
    public RenderException (String newMessage, RenderContext newContext,
                            Throwable newNestedException) {
        // The message is kept in this class's own field because the superclass is never given one.
        // getMessage is overridden to return it, and it may be null.
        message = newMessage;
        context = newContext;
        nestedException = newNestedException;
    }

    /**
     * Return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the context in which the exception occurred.
     * @return the context in which the exception occurred.
     */
    public RenderContext getRenderContext() {
        return context;
    }

    /**
     * Returns the nested exception, if any.
     * @return the nested exception, if any.
     */
    public Throwable getNestedException() {
        return nestedException;
    }

    /**
     * Returns a describing the RenderException suitable for inspection during debugging.
     * Overrides <link>Object.toString()</link>.
     * @return a describing the RenderException suitable for inspection during debugging.
     */
    public String toString() {
        // A missing context or nested exception prints as "null", for example "Render error.
        // Context: null. Detail: null".
        return message + ". Context: " + context + ". Detail: " + nestedException;
    }
}

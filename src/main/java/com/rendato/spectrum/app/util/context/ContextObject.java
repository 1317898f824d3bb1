package com.rendato.spectrum.app.util.context;

/**
 * Interface that any context object must implement to be managed as a 
 * context object.
 *
 */
public interface ContextObject {

    /**
     * Start the context object.
     * @param context The context object's application context. 
     * @throws ContextException If an error occurs while starting.
     */
    public void start(ApplicationContext context) throws ContextException;

    /**
     * Has the context object already been started?
     * @return True if object already started, false otherwise.
     */
    public boolean isStarted();

    /**
     * Stop the context object.
     */
    public void stop();
}

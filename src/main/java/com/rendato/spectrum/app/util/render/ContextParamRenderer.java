package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * Renders a parameter of the application context named by id and scope. The source is ignored.
 */
public class ContextParamRenderer extends DefaultRenderer
{
    /**
     * Unset fields are passed as the literal "UNSET".
     */
    private String scope = "UNSET";
    private String id = "UNSET";
    private String subAppName = null;

    public ContextParamRenderer()
    {
    	super();
    }

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
	
    public String getSubAppName() {
        return subAppName;
    }

    public void setSubAppName(String subAppName) {
        this.subAppName = subAppName;
    }
	
	/**
     * @param source is a source object (often a String).
     * @param context carries together the utility functions we need in
     * order to process expressions and the application context we need
     * in order to retrieve other attribute values.
     * @return the value of the context parameter in the configured scope.
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        ApplicationContext appContext =  context.getApplicationContext();
        // Only the "sub-application" scope with a subAppName set switches to that
        // sub-application's context. Otherwise the current context is queried.
        if (scope.equals("sub-application") && subAppName != null) {
            appContext = appContext.getSubAppContext(subAppName);
        }
        return appContext.getParameter(id, scope);
    }
    
	/**
	 * Returns the type of object returned by the render method
	 */
    public Class getRenderedClass(RenderContext context)
    {
    	return String.class;
    }
}

package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the render contexts. Implements every RenderContext method except getAttrValue:
 * attribute writes and editability go to the evaluation context, locale and context objects
 * to the application context, messages to ResourceManager.
 */
public abstract class AbstractRenderContext implements RenderContext
{
	/** Evaluation context used by expressions rendered in this context. */
	protected RendererEvaluationContext evaluationContext;

	/** Application context of the user; may be null. */
	protected ApplicationContext applicationContext;

	/** Named attributes of this context, read by getAttribute (e.g. "timezone"). */
	protected Map attributes = new HashMap();

	/** Sub-contexts of a composite context (RenderContext items); null when not composite. */
	protected List subContexts;

	private RenderContext sourceRenderContext;

	/**
	 * Creates a context with the default evaluation context and no application context.
	 */
	public AbstractRenderContext()
	{
		this(null, null, null);
	}

	/**
	 * Creates a context with the default evaluation context.
	 */
	public AbstractRenderContext(ApplicationContext appContext)
	{
		this(null, appContext, null);
	}

	/**
	 * Creates a context; a null evaluation context is replaced by the default one.
	 */
	public AbstractRenderContext(RendererEvaluationContext evalContext, ApplicationContext appContext)
	{
		this(evalContext, appContext, null);
	}

	/**
	 * Creates a composite context over the given sub-contexts (null when not composite);
	 * a null evaluation context is replaced by the default one.
	 */
	public AbstractRenderContext(RendererEvaluationContext evalContext, ApplicationContext appContext,
		List subContexts)
	{
		evaluationContext = (evalContext != null) ? evalContext : createDefaultEvaluationContext();
		applicationContext = appContext;
		this.subContexts = subContexts;
	}

	/**
	 * Creates the evaluation context used when none is given. Called from the constructor.
	 */
	protected abstract RendererEvaluationContext createDefaultEvaluationContext();

	/**
	 * Returns the named attribute, or null if it is not set.
	 */
	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	/**
	 * Sets the attribute through the evaluation context.
	 */
	public void setAttrValue(Object value, int attrID)
	{
		evaluationContext.setAttrValue(value, attrID);
	}

	/**
	 * Asks the evaluation context whether the attribute is editable.
	 */
	public boolean isEditable(int attrID)
	{
		return evaluationContext.isEditable(attrID);
	}

	/**
	 * Returns the number of sub-contexts; 0 when not composite.
	 */
	public int getContextCount()
	{
		return (subContexts != null) ? subContexts.size() : 0;
	}

	/**
	 * Returns the started context object with the given id and scope, through ContextFactory.
	 */
	public ContextObject getContextObject(String id, String scope)
		throws ContextException
	{
		return ContextFactory.getContextObject(id, scope, applicationContext);
	}

	/**
	 * Returns the attribute value of every sub-context, in order.
	 */
	public List getContextListAttrValues(int attrID)
	{
		int count = getContextCount();
		List values = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			values.add(((RenderContext) subContexts.get(i)).getAttrValue(attrID));
		}
		return values;
	}

	/**
	 * Returns the sub-context at index, or null if there is none.
	 */
	public RenderContext getSubContext(int index)
	{
		return (index >= 0 && index < getContextCount()) ? (RenderContext) subContexts.get(index) : null;
	}

	/**
	 * Returns the message for key in this context's locale.
	 */
	public String getMessage(String key)
	{
		return ResourceManager.getString(key, getLocale());
	}

	/**
	 * Returns the application context's locale, or the default locale when there is none.
	 */
	public Locale getLocale()
	{
		Locale locale = (applicationContext != null) ? applicationContext.getLocale() : null;
		return (locale != null) ? locale : Locale.getDefault();
	}

	public RenderContext getSourceRenderContext()
	{
		return sourceRenderContext;
	}

	public void setSourceRenderContext(RenderContext sourceContext)
	{
		sourceRenderContext = sourceContext;
	}

	public RendererEvaluationContext getEvaluationContext()
	{
		return evaluationContext;
	}

	public ApplicationContext getApplicationContext()
	{
		return applicationContext;
	}

	/**
	 * Always true: these contexts have no base object that can disappear.
	 */
	public boolean isValid()
	{
		return true;
	}

	/**
	 * Returns null: no table row is known at this level.
	 */
	public Integer getTableRowIndex()
	{
		return null;
	}

	/**
	 * Shallow copy: the clone shares the evaluation and application contexts,
	 * the attributes and the sub-contexts.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException except)
		{
			// Unreachable, because RenderContext extends Cloneable.
			throw new InternalError();
		}
	}
}

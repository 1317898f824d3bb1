package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.render.CompositeRenderer;
import com.rendato.spectrum.app.util.render.ConstantSelectCase;
import com.rendato.spectrum.app.util.render.DefaultSelectCase;
import com.rendato.spectrum.app.util.render.ExpressionRenderException;
import com.rendato.spectrum.app.util.render.ExpressionSelectCase;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.render.SelectCase;
import com.rendato.spectrum.app.util.render.SelectRenderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.type.TypeException;

import java.util.Iterator;
import java.util.List;

/**
 * The RendererHelper class is a helper class that is used to generate Renderer 
 * (or sub class) objects from ParamConfig, CaseConfig, SelectConfig instances,
 * etc..<p>
 * Methods contained within this class are:
 * <ul>
 * <li>public static Renderer newRenderer</li>
 * <li>public static Renderer newSelectRenderer</li>
 * <li>private static SelectCase newConstantSelectCase</li>
 * <li> public static Renderer composeRenderers</li>
 * </ul>
 */
public class RendererHelper
{
    /**
     * The newRenderer method is a factory method that constructs a Renderer
     * object from the select and renderer configuration of a ParamConfig.
     * <p>
     * Algorithm:
     * <ol>
     * <li>If there was a select tag defined in the configuration,
     * create a SelectRenderer from it and store it as the renderer object.</li>
     *
     * <li>If there was a renderer subtag, compose renderers by calling
     * composeRenderers() (passing in
     * the SelectRenderer if necessary).</li>
     * </ol>
     * @param paramConfig ParamConfig instance which will
     * be used to generate the Renderer object.
     * @param context EvaluationContext, which is necessary in order to evaluate
     * the constant case matches.
     * @return Renderer object or null, if the configuration didn't define
     * any Renderers.
     * @see CompositeRenderer
     * @see Renderer
     * @see SelectRenderer
     *
     */
    public static Renderer newRenderer(ParamConfig paramConfig,
        EvaluationContext context) throws RenderException
    {
        // Starts as null, so a config with neither a select nor a renderer yields null.
        Renderer renderer = null;

        // Obtain Select information (if any is provided)
        //
        renderer = newSelectRenderer(renderer, paramConfig.getSelect(),
                context);

        // Obtain Renderer information and compose the objects
        // ---------------------------------------------------
        Renderer newRenderer = paramConfig.getRenderer();
        // The configured renderer is added after the select renderer, so the select result comes
        // first in the composite.
        if (newRenderer != null) renderer = composeRenderers(renderer,newRenderer);
        return renderer;
    }

    /**
     * Obtain a RendererObject from the select information and compose 
     * it with oldRenderer.
     * @param oldRenderer Renderer object that it will be composed with
     * @param selectConfig SelectConfig object
     * @param context EvaluationContext
     * @return Composed Renderer object, or oldRenderer if
     * selectConfig is null
     * @see com.rendato.spectrum.app.util.config.CaseConfig
     * @see com.rendato.spectrum.app.util.render.CompositeRenderer
     * @see com.rendato.spectrum.app.util.render.Renderer
     * @see com.rendato.spectrum.app.util.render.SelectRenderer
     */
    public static Renderer newSelectRenderer(Renderer oldRenderer,
            SelectConfig selectConfig,
            EvaluationContext context) throws RenderException
    {
        Renderer renderer = oldRenderer;

        if (selectConfig != null)
        {
            SelectRenderer newRenderer = new SelectRenderer();
            List caseList = selectConfig.getCaseList();
            Iterator caseIterator = caseList.iterator();
            while(caseIterator.hasNext())
            {
                CaseConfig caseConfig = (CaseConfig)caseIterator.next();
                String yield = caseConfig.getYield();
                boolean edit_display = caseConfig.getEditDisplay();
                // The constant case is tried first. It is null when match or yield is missing, or
                // when match evaluates to null.
                SelectCase selectCase =
                    newConstantSelectCase(caseConfig.getMatch(), yield,
                        context, edit_display);
                if(selectCase == null)
                {
                    // Reached whenever no constant case was built, so getExpression() must then be
                    // non-null.
                    selectCase = new ExpressionSelectCase(
                        caseConfig.getExpression().getExpression(), yield,
                        edit_display);
                }

                if(selectCase != null)
                {
                    newRenderer.addCase(selectCase);
                }
            }

            String defaultYield = selectConfig.getDefaultYield();
            // The default case is added after every explicit case, so it always sits last in the
            // case list.
            if(defaultYield != null)
            {
                newRenderer.addCase(new DefaultSelectCase(defaultYield));
            }
            // The select renderer is placed after oldRenderer, which is kept as is when
            // selectConfig is null.
            renderer = composeRenderers(renderer, newRenderer);
        }
        return renderer;
    }


    /**
     * Evaluates the match expression and builds a constant case from it.
     * @return ConstantSelectCase, or null if there is no match or yield or the
     * match evaluates to null.
     */
    private static SelectCase newConstantSelectCase(Expression match,
            String yield, EvaluationContext context, boolean edit_display)
        throws RenderException
    {
        SelectCase selectCase = null;

        if(match != null && yield != null)
        {
            try
            {
                // The match is evaluated once, here, against the given context; the resulting
                // value becomes the case constant.
                Object constant = match.getExpression().evaluate(context);
                if(constant != null)
                {
                    selectCase = new ConstantSelectCase(constant, yield,
                        edit_display);
                }
            } catch (TypeException except)
            {
                // The tag is the class name with "RENDER_ERROR" appended directly, with no
                // separator in between.
                throw new ExpressionRenderException(
                    RendererHelper.class.getName()+"RENDER_ERROR",
                    null, match.getExpression(), except);
            }
        }
        return selectCase;
    }

    /**
     *
     * @param oldRenderer Renderer object (or its subclasses)
     * @param newRenderer Renderer object (or its subclasses)
     * @return Composite or Simple renderer, depending upon input.  NOTE:
     * newRenderer can be null (in this case, the returned renderer == oldRenderer
     * and no composition occurs).
     */
    public static Renderer composeRenderers (Renderer oldRenderer,
        Renderer newRenderer)
    {
        Renderer renderer = oldRenderer;

        if (newRenderer != null)
        {
            // ---------------------------------------------------
            // If there's already a renderer defined, then create
            // a CompositeRenderer from the renderer and the new
            // renderer
            // ---------------------------------------------------
            if (renderer != null)
            {
                CompositeRenderer compositeRenderer;
                // An existing composite is extended in place rather than wrapped. This keeps
                // nesting flat, but it also mutates the caller's composite.
                if (renderer instanceof CompositeRenderer)
                {
                    compositeRenderer = (CompositeRenderer) renderer;
                } else
                {
                    // The old renderer is added first so that it stays ahead of the new one.
                    compositeRenderer = new CompositeRenderer();
                    compositeRenderer.addRenderer(renderer);
                }
                compositeRenderer.addRenderer(newRenderer);
                renderer = compositeRenderer;
            } else
            {
                // With nothing to compose with, the new renderer is returned unwrapped.
                renderer = newRenderer;
            }
        }
        return renderer;
    }
}

/*
 * Holds one parameter's configuration built from an XML element: its id, its index, a chain of
 * renderers and the attribute IDs that chain refers to. updateFromXML walks the element's children
 * in document order. It turns each recognized tag into a renderer, composes it onto the chain held
 * in renderer, and then refreshes attributeSet from the chain's getRefAttrList. Copies made by
 * clone share the renderer, select config and attribute set, so RefConfigFactory can clone a
 * referenced config and overlay another element on it. The static parameter helpers read param
 * children into a map, or push them into any bean's String setters through java.beans
 * introspection.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.render.AttributeNode;
import com.rendato.spectrum.app.util.render.AttributeRenderer;
import com.rendato.spectrum.app.util.render.ColumnValueRenderer;
import com.rendato.spectrum.app.util.render.DynamicRenderer;
import com.rendato.spectrum.app.util.render.EventRenderer;
import com.rendato.spectrum.app.util.render.ExpressionRenderer;
import com.rendato.spectrum.app.util.render.LocalizeRenderer;
import com.rendato.spectrum.app.util.render.MessageRenderer;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * This class represents a parameter configuration object.
 *
 */
public class ParamConfig extends AbstractBaseConfig implements AttributeListConfig,
    ReferenceConfig
{
    /**
     * Position read from the index attribute; it stays -1 when the attribute is absent.
     */
    protected int index = -1;

    /**
     * Set by the last select child. The select renderer built from it wraps whatever chain existed
     * at that point.
     */
    protected SelectConfig selectConfig = null;
    /**
     * Chain built in updateFromXML by composing each recognized child's renderer onto the existing
     * one, in document order.
     */
    protected Renderer renderer = null;

    /**
     * Attribute references reported by the chain's getRefAttrList. It is replaced only when the
     * new list is not already fully contained in it.
     */
    protected Set attributeSet = null;
    /**
     * Lazy list copy of attributeSet; null means getAttributeList must rebuild it.
     */
    protected List attributeList = null;
    /**
     * ID parsed from the most recent attribute child. It keeps its previous value when parsing
     * fails, and -1 if no attribute child ever parsed.
     */
    protected int attributeID = -1;
    
    /** Constructor */
    public ParamConfig()
    {
        // empty constructor
    }

    /**
     * This constructor is for making exact clones, meaning of the references.
     * It is protected because only subclasses should call it, which prevents
     * it from being used to go from a superclass to a subclass.
     */
    protected ParamConfig(ParamConfig from)
    {
        super(from);
        
        index = from.index;

        selectConfig = from.selectConfig;
        renderer = from.renderer;
        
        // attributeList and attributeID are not copied. The clone rebuilds its list lazily from
        // the shared set, and it reports -1 as its attribute ID until its own updateFromXML parses
        // an attribute child.
        attributeSet = from.attributeSet;
    }

    public int getIndex()
    {
        return index;
    }

    public SelectConfig getSelect()
    {
        return selectConfig;
    }

    public Renderer getRenderer()
    {
        return renderer;
    }

    public Set getAttributeSet()
    {
        return attributeSet;
    }
    
    /**
     * Built once from attributeSet and then cached until updateFromXML replaces attributeSet.
     * With no set, the cached value is the immutable empty list.
     */
    public List getAttributeList()
    {
        // The list follows the set's iteration order, not the order in which the renderer reported
        // the attributes.
        if (attributeList == null)
        {
            Set attribute_set = getAttributeSet();
            if (attribute_set != null)
                attributeList = new ArrayList(attribute_set);
            else
                attributeList = Collections.EMPTY_LIST;
        }
        return attributeList;
    }

    /** return a copy of this object that shares its references */
    public Object clone()
    {
        // The copy shares selectConfig, renderer and attributeSet with this object.
        // RefConfigFactory clones a referenced config this way and then overlays the referencing
        // element with updateFromXML.
        return new ParamConfig(this);
    }

    /**
     * Collects the param children into a name-to-text map in document order. The result is null
     * when no child has both a non-empty name and text, and a ConfigException also turns into a
     * null result.
     */
    public static Map getParameterMap(Element element)
    {
        try
        {
            return parseParameters(element, null);
        }
        catch (ConfigException e)
        {
            return null;
        }
    }

    /**
     * Writes the element's param children into target's bean properties. A failing setter is
     * raised as a ConfigException, and the params after it are not applied.
     */
    public static void setParameters(Element element, Object target)
    throws ConfigException
    {
        parseParameters(element, target);
    }
    
    /**
     * Applies each map entry to the bean property of the same name by calling its setter with the
     * String value. Names without a matching property are skipped silently, and a property without
     * a setter gets a warning. Because the try encloses the whole loop, the first exception is
     * printed and the remaining entries are not applied. Examples of such an exception are a
     * setter that does not take a String, or a non-String key or value.
     */
    public static void setParameters(Object target, Map paramMap)
    {
        if (paramMap != null && paramMap.size() > 0)
        {
            try
            {
                BeanInfo info = Introspector.getBeanInfo(target.getClass());
                PropertyDescriptor[] desc = info.getPropertyDescriptors();

                for (Iterator iter = paramMap.entrySet().iterator(); iter.hasNext(); )
                {
                    Map.Entry e = (Map.Entry)iter.next();
                    String name = (String)e.getKey();
                    String value = (String)e.getValue();
                    Object[] objArr = new Object[1];
                    for (int i = 0; i < desc.length; i++)
                    {
                        if (name.equals(desc[i].getName()))
                        {
                            Method method = desc[i].getWriteMethod();
                            if (method == null)
                            {
                                System.err.println("Warning: No write method for \"" +
                                                   name + "\" in class " +
                                                   target.getClass());
                                break;
                            }
                            objArr[0] = value;
                            method.invoke(target, objArr);
                            break;
                        }
                    }
                }
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shared worker for both public entry points. With a null target it only builds the map; with
     * a target it writes each parameter into the bean and returns null. Only children named param
     * in the element's own namespace count, and only those with a non-empty name attribute. The
     * value is the child's normalized text, so "  a   b " becomes "a b".
     */
    private static Map parseParameters(Element element, Object target)
    throws ConfigException
    {
        Map paramMap = null;

        PropertyDescriptor[] desc = null;
        Iterator children = element.getChildren("param", element.getNamespace()).iterator();
        while (children.hasNext())
        {
            Element child = (Element)children.next();
            
            String name = child.getAttributeValue("name");
            String value = child.getTextNormalize();

            if (name != null && name.length() > 0 && value != null)
            {
                if (target == null)
                {
                    if (paramMap == null)
                        paramMap = new LinkedHashMap(); // keep order of params
                    // A repeated name overwrites the earlier value but keeps its first position in
                    // the LinkedHashMap.
                    paramMap.put(name, value);
                }
                else
                {
                    try
                    {
                        // Descriptors are looked up once per call, on the first qualifying param,
                        // and reused for the rest.
                        if (desc == null)
                        {
                            BeanInfo info = Introspector.getBeanInfo(target.getClass());
                            desc = info.getPropertyDescriptors();
                        }
                        if (desc != null)
                        {
                            for (int i = 0; i < desc.length; i++)
                            {
                                if (name.equals(desc[i].getName()))
                                {
                                    Method method = desc[i].getWriteMethod();
                                    if (method == null)
                                    {
                                        System.err.println("Warning: No write method for \"" +
                                                           name + "\" in renderer " +
                                                           target.getClass());
                                        break;
                                    }
                                    // The setter receives the String as is. A setter of another
                                    // type fails here and is reported as a ConfigException below.
                                    method.invoke(target, value);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Leaves the loop, so no later params are applied.
                            break; // couldn't get PropertyDescriptors
                        }
                    }
                    catch (Throwable e)
                    {
                        throw new ConfigException("<renderer> exception: " + e);
                    }
                }
            }
        }
        return paramMap;
    }

    /**
     * Reads the id, index and the renderer-defining child elements of the
     * given element, composing the renderers in document order.
     */
    public void updateFromXML(Element element, ParseContext parse_context,
         RefConfigFactory refConfigFactory, String imposedSubAppName)
    throws ConfigException
    {
        // The id only overrides the inherited name when present, so a clone keeps the referenced
        // config's name otherwise.
        String elem_name = element.getAttributeValue("id");
        if (elem_name != null)
            name = elem_name;

        String index_str = element.getAttributeValue("index");
        // Non-numeric index text throws NumberFormatException, which is not caught here.
        if (index_str != null)
            index = Integer.parseInt(index_str);

        EvaluationContext evaluation_context = parse_context.getEvaluationContext();

        Iterator children = element.getChildren().iterator();
        while (children.hasNext())
        {
            Element child = (Element)children.next();

            String child_name = child.getName();

            // Any do-not-change-value child, wherever it appears among the attribute's children,
            // turns off value changes for this attribute's renderer.
            if ("attribute".equals(child_name))
            {
                String s = child.getTextNormalize();
                List attrRendererChildren = child.getChildren();
                boolean allowValueChange = true;
                if (children != null && attrRendererChildren.size() > 0)
                {
                    for (Iterator iter = attrRendererChildren.iterator(); iter.hasNext();)
                    {
                        Element elem = (Element)iter.next();
                        if ("do-not-change-value".equals(elem.getName()))
                        {
                            allowValueChange = false;
                        }
                    }
                }
                // If parsing or construction fails, the trace is printed and nextRenderer stays
                // null, which is still passed to composeRenderers.
                Renderer nextRenderer = null;
                try
                {
                    attributeID = Attribute.parseAttrID(s, parse_context);
                    nextRenderer = new AttributeRenderer(attributeID);
                    ((AttributeRenderer)nextRenderer).allowValueChange(allowValueChange);
                }
                catch (Exception e)
                {
                    // XXX: the exception shouldn't be propagated
                    e.printStackTrace();
                }
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else if ("event".equals(child_name))
            {
                String s = child.getTextNormalize();
                String attrid = child.getAttributeValue("vardata-id");
                Renderer nextRenderer = null;
                try
                {
                    // The element text is resolved with the parse context, while vardata-id is
                    // resolved without it.
                    nextRenderer = new EventRenderer(Attribute.parseAttrID(s, parse_context),
                                                     Attribute.parseAttrID(attrid));
                }
                catch (Exception e)
                {
                    // XXX: the exception shouldn't be propagated
                    e.printStackTrace();
                }
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else if ("expression".equals(child_name))
            {
                String s = child.getTextNormalize();

                Expression e = new Expression(s, parse_context);
                ExpressionNode n = e.getExpression();
                Renderer nextRenderer = null;
                // A bare attribute reference is rendered by an AttributeRenderer instead of an
                // ExpressionRenderer.
                if (n instanceof AttributeNode)
                {
                    nextRenderer = new AttributeRenderer(((AttributeNode)n).getAttributeID());
                }
                else
                {
                    String revStr = child.getAttributeValue("reversible");
                    // Any non-empty reversible attribute counts, so reversible="false" still
                    // yields a reversible renderer.
                    boolean reversible = (revStr != null && revStr.length() > 0);
                    nextRenderer = new ExpressionRenderer(n, reversible);
                }
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else if ("localize".equals(child_name))
            {
                String s = child.getTextNormalize();
                Renderer nextRenderer = new LocalizeRenderer(s);
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else if ("message".equals(child_name))
            {
                String s = child.getTextNormalize();

                Message m = new Message(s);
                Renderer nextRenderer = new MessageRenderer(m.toString());
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else if ("select".equals(child_name))
            {
                // The select child may itself carry an idref, which the factory resolves from its
                // cache or by parsing. The select renderer is built around the chain composed so
                // far, so children after the select are composed on top of it.
                selectConfig = (SelectConfig)refConfigFactory.
                                getConfigObject(child, parse_context,
                                                SelectConfig.class,
                                                imposedSubAppName);
                try
                {
                    renderer = RendererHelper.newSelectRenderer(renderer, selectConfig,
                                                                evaluation_context);
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                    System.out.println();
                    throw new ConfigException("<select> exception: " + x);
                }
            }
            else if ("renderer".equals(child_name))
            {
                String s = null;
                try
                {
                    s = child.getTextNormalize();
                    // The text must name a Renderer class that has an accessible no-argument
                    // constructor. Its param children set its bean properties before it joins the
                    // chain.
                    Class renderer_class = Class.forName(s);
                    Renderer nextRenderer = (Renderer)renderer_class.newInstance();

                    // Inject any parameters
                    setParameters(child, nextRenderer);
                    
                    renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                    System.out.println();
                    throw new ConfigException("<renderer> exception: " + x);
                }
            }
            else if ("dynamic-renderer".equals(child_name))
            {
                try
                {
                    Renderer nextRenderer = new DynamicRenderer(refConfigFactory,
                                                  child, parse_context);
                    renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                    System.out.println();
                    throw new ConfigException("<dynamic-renderer>" + " exception: " + x);
                }
            }
            else if ("column-name".equals(child_name))
            {
                String columnName = child.getTextNormalize();
                ColumnValueRenderer nextRenderer = new ColumnValueRenderer(columnName);
                // Only the presence of a formatted child matters; its content is not read.
                Element formatted = child.getChild("formatted");
                if (formatted != null)
                {
                    nextRenderer.formatRenderedValue();
                }
                renderer = RendererHelper.composeRenderers(renderer, nextRenderer);
            }
            else
            {
                // Unrecognized children are ignored and are logged only in debug mode.
                if (debugOn())
                    log("ParamConfig.fromXML: Unknown tag: \"" + child_name + '"');
            }
        }

        // The set is replaced, not merged, when the renderer's references are not all in it
        // already. An existing {3, 5} with a list [3, 5] stays as it is, while a list [3, 7]
        // yields {3, 7}. Clearing attributeList makes getAttributeList rebuild from the new set.
        if (renderer != null)
        {
            try
            {
                List attribute_list = renderer.getRefAttrList();
                if (attribute_list != null &&
                    (attributeSet == null ||
                     !attributeSet.containsAll(attribute_list)))
                {
                    attributeSet = new HashSet(attribute_list);
                    attributeList = null;
                }
            }
            catch (RenderException x)
            {
                // On failure the set is cleared before the error is raised.
                attributeSet = null;
                x.printStackTrace();
                System.out.println();
                throw new ConfigException("<renderer> exception: " + x);
            }
        }
    }

    public String toString()
    {
        // Produces a tag-like summary holding the id, the select config's own toString and the
        // renderer's class name, joined by ls.
        StringBuffer sb = new StringBuffer("<ParamConfig");
        if (name != null)
            sb.append(" id=" + name + " ");
        sb.append(">");
        if (selectConfig != null)
        {
            sb.append(ls + selectConfig);
        }
        if (renderer != null)
            sb.append(ls + "renderer = " + renderer.getClass().getName());
        sb.append(ls + "</ParamConfig>");
        return sb.toString();
    }
    
    public int getAttributeID()
    {
        return attributeID;
    }
}

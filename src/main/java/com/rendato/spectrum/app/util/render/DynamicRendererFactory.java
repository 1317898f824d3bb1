/*
 * Builds, once at construction, an ordered list of candidate renderers for each attribute ID from
 * the "dynamic-renderer" elements in every running sub-application's configuration, then at render
 * time returns the first candidate whose filter expression evaluates to true. The constructor
 * gathers the attribute config, a ref-config factory and a parse context, then passes each element
 * to fromXML. fromXML checks the element, files a DynamicMapping under its attribute ID in
 * attrMappings, and records the attribute IDs it references in refAttrMap. getRenderer walks that
 * list in order, and getRefAttrList exposes the recorded IDs. Both maps are filled only by the
 * constructor, so start and stop have nothing to do.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class DynamicRendererFactory implements ContextObject {
  public static final String ATTRIBUTE_SCOPE = "global";
  public static final String ATTRIBUTE_NAME = "com.rendato.util.config.DynamicRendererFactory";
  public static final String PARSE_CONTEXT_PARAM_NAME = "DynamicRendererFactory.parseContext";

  /**
   * Pairs a renderer with the filter that must evaluate to Boolean.TRUE for getRenderer to choose
   * it.
   */
  private static class DynamicMapping {
    ExpressionNode filterNode;
    Renderer renderer;

    DynamicMapping(Renderer renderer, ExpressionNode filterNode) {
      this.filterNode = filterNode;
      this.renderer = renderer;
    }

    @Override
    public String toString() {
      return "filter: " + this.filterNode + "\n" + "renderer: " + this.renderer;
    }
  }


  /**
   * Filter given to default entries that have no filter element. Its result type is boolean and it
   * yields TRUE for any context, so a default mapping always matches once the search reaches it.
   * Traversal visits only this node because it has no children.
   */
  private static class EmptyExpressionNode extends ExpressionNode {

    public EmptyExpressionNode() {
      super();

      //set the result type
      this.resultType = BooleanType.TYPE;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
      return Boolean.TRUE;
    }

    @Override
    public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException {
      return visitor.visitNode(this);
    }
  }


  /**
   * Lets filter expressions read attribute values from the RenderContext. A null value becomes an
   * IllegalArgumentException, which getRenderer catches, so that filter counts as not matching.
   */
  private static class FilterEvaluationContext extends AttributeFilterEvaluationContext {
    RenderContext context;

    FilterEvaluationContext(RenderContext context) {
      this.context = context;
    }

    @Override
    public Object getAttrValue(int attrID) {
      Object value = this.context.getAttrValue(attrID);
      if (value == null) {
        throw new IllegalArgumentException("No such attr");
      }
      return value;
    }
  }


  /**
   * Maps an Integer attribute ID to a List of DynamicMapping. Non-default entries sit in front and
   * defaults at the back; fromXML fixes this order.
   */
  private Map attrMappings = new HashMap();
  /**
   * Maps an Integer attribute ID to a Set of the attribute IDs referenced by its filters and
   * renderers. Because it is a set, an ID that several entries reference is kept once.
   */
  private Map refAttrMap = new HashMap();
  private AttributeConfig attrConfig;
  /**
   * One shared instance. fromXML compares against it by identity to tell filterless default
   * entries apart.
   */
  private static ExpressionNode EMPTY_EXP_NODE = new EmptyExpressionNode();

  public DynamicRendererFactory(ApplicationContext context, String id) throws ContextException {

    AttributeConfig attrConfig = (AttributeConfig)
            ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                                                    "application", context);

    //Used for getting ParamConfig objects.
    RefConfigFactory refConfigFactory = (RefConfigFactory)
            ContextFactory.constructContextObject("com.rendato.util.config.refConfigFactory",
                                                  "sub-application",
                                                  context);

    //Used for getting attribute IDs and attribute filter
    ParseContext parseContext = (ParseContext) context.getObject(PARSE_CONTEXT_PARAM_NAME,
                                                                 "sub-application");
    // With no parse context configured for the sub-application, a DefaultParseContext is used to
    // parse attribute IDs.
    if (parseContext == null) {
      parseContext = new DefaultParseContext();
    }

    //Read the dynamic renderers from the configuration
    //of every sub-application that is running
    String[] subAppNames = context.getSubAppNames();
    // Reads every sub-application and silently skips any name whose context is null.
    for (int i = 0; i < subAppNames.length; i++) {
      ApplicationContext appContext = context.getSubAppContext(subAppNames[i]);
      if (appContext == null) {
        continue;
      }

      ApplicationConfig appConfig = (ApplicationConfig)
              ContextFactory.getContextObject("com.rendato.util.config.applicationConfig",
                                              "sub-application", appContext);

      //add the dynamic renderers for this app
      Iterator iter = appConfig.getElementIterator("dynamic-renderer");

      // A null iterator is tolerated, so a configuration without dynamic-renderer elements adds
      // nothing.
      while (iter != null && iter.hasNext()) {
        Element elem = (Element) iter.next();
        // fromXML logs its own failures, so one malformed element does not stop the others from
        // loading.
        fromXML(attrConfig, refConfigFactory, elem, subAppNames[i], context, parseContext);
      }
    }
  }

  @Override
  public void start(ApplicationContext context) throws ContextException {
    // no-op
  }

  /**
   * Always reports started, because all loading happens in the constructor.
   */
  @Override
  public boolean isStarted() {
    return true;
  }

  @Override
  public void stop() {
    // no-op
  }

  /**
   * Returns a new list each call, so callers cannot change the stored set. An unknown attribute ID
   * gives an empty list, not null, and the order follows HashSet iteration.
   */
  public List getRefAttrList(Integer attrID) {

    List refAttrList = new ArrayList();
    Set attrSet = (Set) this.refAttrMap.get(attrID);
    if (attrSet != null) {
      refAttrList.addAll(attrSet);
    }
    return refAttrList;
  }

  /*
    * This method returns a renderer from the list of dynamic renderers
    * for this attribute whose filter matches the renderContext. If none
    * of the renderer's filters match the renderContext then null is returned
    */

  public Renderer getRenderer(Integer attrID, RenderContext context) {

    Renderer renderer = null;

    List mappingsList = (List) this.attrMappings.get(attrID);
    if (mappingsList != null) {
      // One evaluation context is shared by every filter tried for this call.
      FilterEvaluationContext evalContext = new FilterEvaluationContext(context);

      for (int i = 0; i < mappingsList.size(); i++) {

        DynamicMapping m = (DynamicMapping) mappingsList.get(i);
        try {

          Boolean result = (Boolean) m.filterNode.evaluate(evalContext);
          // A null or false result moves on to the next mapping. The first true result wins.
          if ((result != null) && result.booleanValue()) {
            renderer = m.renderer;
            break;
          }
        } catch (Throwable e) {
          // Any failure, including a missing attribute value, is printed and the next mapping is
          // tried.
          e.printStackTrace();
        }
      }
    }

    // Null when the attribute has no mappings or no filter evaluated to true.
    return renderer;
  }

  /**
   * Children are dispatched by name: "attribute" gives the ID, "render" gives the renderer,
   * "default" sets the flag, and any other name is parsed as the filter. When a kind repeats, the
   * later child overwrites the earlier one.
   */
  private void fromXML(AttributeConfig attrConfig, RefConfigFactory refConfigFactory,
                       Element element, String appName, ApplicationContext context,
                       ParseContext parseContext) {
    try {

      Integer attrID = null;
      ExpressionNode filterNode = null;
      List attrList = null;

      Renderer renderer = null;
      boolean isDefault = false;

      Iterator children = element.getChildren().iterator();
      while (children.hasNext()) {

        Element child = (Element) children.next();
        String childName = child.getName();

        if ("attribute".equals(childName)) {

          String s = child.getTextNormalize();
          // Uses the normalized child text, so surrounding whitespace does not affect the ID.
          attrID = new Integer(Attribute.parseAttrID(s, parseContext));
        } else if ("render".equals(childName)) {

          ParamConfig config = (ParamConfig) refConfigFactory.getConfigObject(
                                                        child, parseContext, ParamConfig.class, appName);
          renderer = config.getRenderer();
        } else if ("default".equals(childName)) {
          isDefault = true;
        } else {

          // Both the referenced attributes and the filter expression come from this one parser, so
          // attrList is set whenever a filter child was read.
          AttributeFilterParser parser = new AttributeFilterParser(child, /*condition*/
                                                                         null);
          attrList = parser.getRefAttrList();

          /* Now extract the filter which is an expression node
                * from the filter
                */
          ExpressionNodeAttrFilterExtractor ext = new ExpressionNodeAttrFilterExtractor(
                                                                        parser, context);
          filterNode = ext.extract();
        }
      }

      //a default renderer without a filter always matches
      if (filterNode == null && isDefault) {
        filterNode = EMPTY_EXP_NODE;
      }

      // The checks run in a fixed order (attribute ID, then filter, then renderer). Only the first
      // problem found is logged, and the element is skipped.
      if (attrID == null) {
        ErrorLog.log("DynamicRendererFactory: missing <dynamic-attribute> "
                     + "tag for element " + element);
      } else if (filterNode == null && !isDefault) {
        ErrorLog.log("DynamicRendererFactory: missing attribute filter for element "
                     + element);
      } else if (renderer == null) {
        ErrorLog.log("DynamicRendererFactory: missing <render> tag for element " + element);
      } else {

        //add the filterNode and renderer obtained to this class' attribute mappings
        List mappingsList = (List) this.attrMappings.get(attrID);
        // The list for an attribute ID is created the first time that ID appears.
        if (mappingsList == null) {
          mappingsList = new ArrayList();
          attrMappings.put(attrID, mappingsList);
        }
        DynamicMapping m = new DynamicMapping(renderer, filterNode);

        //add all the default entries to the end of the list
        if (isDefault) {
          mappingsList.add(m);
        } else {
          // Non-default entries go to index 0, so later ones are tried first. For example, reading
          // filters A and B, then default D, then filter C gives [C, B, A, D].
          mappingsList.add(0, m);
        }

        /*
                   * add the attrList to the set of all filter attributes and the
                   * render args' attrList to the dynamic mapping. If the filter node
                   * is EMPTY_EXP_NODE then it is the default node and should not have
                   * any filter attributes
                   */
        Set attrSet = (Set) refAttrMap.get(attrID);
        if (attrSet == null) {
          attrSet = new HashSet();
          refAttrMap.put(attrID, attrSet);
        }
        // The identity check excludes only the shared empty node. A default element that has its
        // own filter still contributes that filter's attributes.
        if (filterNode != EMPTY_EXP_NODE) {
          attrSet.addAll(attrList);
        }
        // The attributes referenced by the renderer are always recorded, for defaults too; a
        // renderer that references none gives null.
        List rendererAttrList = renderer.getRefAttrList();
        if (rendererAttrList != null) {
          // A null list from the renderer is skipped rather than added.
          attrSet.addAll(rendererAttrList);
        }
      }
    } catch (Throwable e) {

      // Any exception is logged and the element's processing ends. A failure raised after the
      // mapping was inserted, such as from the renderer's attribute list, leaves that mapping in
      // place.
      ErrorLog.logException("DynamicRendererFactory: error parsing element "
                            + element, e, true);
    }
  }
}

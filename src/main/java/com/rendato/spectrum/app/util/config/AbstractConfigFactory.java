/*
 * Base for factories that read and write XML configuration files. The constructor fetches a shared
 * ConfigFileParser from the application context under a fixed key in global scope. Every parse and
 * save method then hands its arguments to that parser unchanged. The parser must therefore be
 * obtained before any of these methods are called.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.omg.CORBA.StringHolder;

public abstract class AbstractConfigFactory extends AbstractBaseConfig {

    public static final String URL_SUBAPPNAME_PARAMETER_NAME = "name";
    public static final String ATTRIBUTE_SCOPE = "sub-application";

    protected ConfigFileParser parser;

    protected AbstractConfigFactory(ApplicationContext context, String id)
    {
        try
        {
            // A failed lookup prints its stack trace, and construction still completes with the
            // parser left null.
            parser =
                (ConfigFileParser)ContextFactory.getContextObject(
                    "com.rendato.spectrum.app.util.config.configFileParser",
                        "global", context);
        }
        catch(Throwable e)
        { e.printStackTrace(); }
        return;
    }

    protected Document parseDocument(String xmlFile, String imposedSubAppName,
        ApplicationContext context, boolean mandatory)
        throws java.lang.Exception
    {
        // The mandatory flag and the imposed sub-application name are passed straight to the
        // parser, which decides how to use them.
        return(parser.parseDocument(xmlFile, imposedSubAppName, context, mandatory));
    }

    protected Element parseRootElement(String xmlFile, String imposedSubAppName,
        StringHolder foundAppName, ApplicationContext context, boolean mandatory) 
        throws java.lang.Exception
    {
        // StringHolder is a mutable holder of a single string, so the parser can hand a value back
        // to the caller through foundAppName.
        return(parser.parseRootElement(xmlFile, imposedSubAppName, foundAppName,
            context, mandatory));
    }

    protected Element parseRootElement(String xmlFile, String imposedSubAppName,
        ApplicationContext context, boolean mandatory) throws java.lang.Exception
    {
        return(parser.parseRootElement(xmlFile, imposedSubAppName, context,
            mandatory));
    }

    protected Element[] parseRootElements(String[] xmlFiles, 
        String[] imposedSubAppName, ApplicationContext context, boolean mandatory)
        throws java.lang.Exception
    {
        // Multi-file forms take arrays of file names and sub-application names and return one
        // Element array from the parser.
        return(parser.parseRootElements(xmlFiles, imposedSubAppName, context,
            mandatory));
    }

    protected Element[] parseRootElements(String[] xmlFiles, 
        String[] imposedSubAppName, String[] foundAppName, 
        ApplicationContext context, boolean mandatory) throws java.lang.Exception
    {
        return(parser.parseRootElements(xmlFiles, imposedSubAppName, foundAppName,
            context, mandatory));
    }

    protected void saveRootElement(Element root, File file) throws java.lang.Exception
    {
        // Saves to an explicit File. The overloads below instead pass a file name together with
        // the context, or write a whole Document.
        parser.saveRootElement(root, file);
    }

    protected void saveRootElement(Element root, String xmlFile,
        ApplicationContext context) throws java.lang.Exception
    {
        parser.saveRootElement(root, xmlFile, context);
    }

    protected void saveDocument(Document doc, String xmlFile,
        ApplicationContext context) throws java.lang.Exception
    {
        parser.saveDocument(doc, xmlFile, context);
    }

}

package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;

/**
 * This interface is implemented by any object that provides a means of reading
 * data from the model repository.
 *
 */
public interface ModelReader extends ContextObject {

    /**
     * These define the attribute name used to contain a ModelReader as part of
     * a session.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    /**
     * This string, together with ATTRIBUTE_SCOPE, is the session key for a ModelReader. It does
     * not follow this interface's package name, so renaming the package leaves the key unchanged.
     */
    public static final String ATTRIBUTE_NAME =
        "com.rendato.topo.ModelRepository";

   /**
    * Gets data associated with a set of model handles.
    *
    * @param mhs a List of CsModelHandle's for which data is returned
    * @param attrIDs an array of attribute IDs corresponding to the data
    *        desired
    * @return The attribute data associated with the supplied model handles and
    *         attributes.
    */
   public Model [] getModels (List mhs, int [] attrIDs);

   /**
    * Returns the name of the privileges scope required to access Model
    * data.
    */
   public String getModelReadPrivScope ();

   /**
    * Returns the name of the privilege required to access Model data.
    */
   public String getModelReadPrivName ();
}

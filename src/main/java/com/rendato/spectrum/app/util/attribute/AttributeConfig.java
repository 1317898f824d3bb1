/*
 * Declares the lookups that attribute code relies on: value classes, names, value parsing and
 * conversion, stream packing, editors and verifiers, plus model-type and relation metadata. It
 * extends ContextObject and names its context key and scope in the constants below.
 * AttributeColumnMap calls getAttributeClass to resolve column classes lazily and getAttributeName
 * to sort attribute IDs.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.InputVerifier;

public interface AttributeConfig extends ContextObject {

	public static final String ATTRIBUTE_NAME = "com.rendato.util.attribute.attrConfig";
    public static final String ATTRIBUTE_SCOPE = "application";
    
    /**
     * AttributeColumnMap's sort comparator substitutes the same "???" text for a missing name,
     * though as its own literal.
     */
    static final String UNKNOWN_LABEL = "???";

    /**
     * A null return leaves an AttributeColumnMap column unresolved, so the class is asked for
     * again on the next lookup.
     */
    public Class getAttributeClass(int attrID);
    
    public Object parseAttrValue(int attrID, String value) throws Exception;
    
    public Object parseAttrValue(int attrID, String value, Class valueClazz) throws Exception;

    public Object convertAttrValue(int attrID, Object value) throws Exception;
    
    public Object convertAttrValue(int attrID, Object value, Class valueClazz) throws Exception;
    
    public void packAttrValue(ObjectOutputStream out, Object value) throws IOException;
        
    public Object unPackAttrValue(ObjectInputStream in, int attrID) throws IOException, ClassNotFoundException;

    public HashMap getEnumsByAttrID(int attrID);
        
    public AttributeEditor getAttributeEditor(int attrID, RenderContext rc);
    
    public InputVerifier getAttributeVerifier(int attrID);
        
    public AttributeProperties getAttrProperties(int attrID);
    	
    public MtypeProperties[] getDerivedMtypes(int parentMtypeID, int[] excludeMtypes);

    public MtypeProperties[] getDerivedMtypes(int parentMtypeID, int[] excludeMtypes, boolean includeNonInstantiable);

    public MtypeProperties[] getDeviceMtypes();
    
    public boolean isDerivedFrom(int baseMtypeID, int desiredMtypeID);
    
    public boolean isDeviceMtype(int MtypeID);
    
    public MtypeProperties[] getInstantiableMtypes();

    public String getAttributeName(int attrID);
    
    public boolean canBeRelated (int relationID, int leftMtypeID, int rightMtypeID);  

    public MtypeProperties[] getRelationMTypes (int relationID, int mtypeID);  

    public RelProperties getRelProperties(int relationId);

    public MtypeProperties getMtypeProperties(int MtypeID);
    
    public MtypeAttrProperties[] getMtypeAttrProperties (final int mtypeID, final long domainID);
}

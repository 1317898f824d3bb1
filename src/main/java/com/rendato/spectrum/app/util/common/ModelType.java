package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjectRowList;

/**
 *  This class is a vanilla container for associating an Mtype with its attribute
 *  values.  This class is a specialization of ObjectRowList in that each
 *  column index maps to a specific attribute.
 *
 *  Usage:
 *  Instantiate this class with the constructor that accepts an mtype id.  The
 *  column map associated with this object provides the mapping between attribute column ids
 *  and column indices.
 *
 *  Use the setValueByAttrID and getValueByAttrID methods to add and retrieve attribute
 *  values using the attribute ID directly.
 */

public class ModelType extends ObjectRowList
{
	/**
	 * Null until setAttrColumnMap is called; while null, attribute lookups return null, attribute
	 * sets are dropped and toString falls back to the superclass form.
	 */
	protected AttributeColumnMap attrColumnMap = null;
	

	/**
	 *  Constructor.  Instantiates this object with the given model type id.
	 */
	public ModelType( int mtypeID )
	{
		// The id is boxed so that getMtypeID can read it back as a Number.
		super( new Integer( mtypeID ) );
	}

	/**
	 *  Constructor.  Instantiates this object with the given model type id.
	 */
	public ModelType( Integer mtypeID )
	{
		super( mtypeID );
	}

	public int getMtypeID()
	{
		// Expects the row identifier to be the Number handed to the constructor.
		return(( Number )getRowIdentifier() ).intValue();
	}


	/**
	 * Associate the given attribute column map with this model type.  Once
	 * associated, this attribute value set can be queried using the attribute id.
	 */
	public void setAttrColumnMap( AttributeColumnMap attrColMap )
	{
		attrColumnMap = attrColMap;
	}

	/**
	 * Retrieve the attribute column map associated with this model type.
	 */
	public AttributeColumnMap getAttrColumnMap()
	{
		return( attrColumnMap );
	}
	
	
	/**
	 * Retrieve the value associated with the given attribute.  This retrieval
	 * will only succeed if this model type object has an attribute column map
	 * associated with it.  Retrieval will also only succeed if the attribute
	 * has as associated attribute column.
	 *
	 * @param attrID -  The attribute ID 
	 *
	 * @return The value mapped to the associated column id or null if no value is
	 * associated.  The caller is responsible for casting this value to the correct
	 * type.
	 */
	public Object getValueByAttrID( int attrID )
	{
		Object	retObject = null;

		if( attrColumnMap != null )
		{
			int	colIndex = attrColumnMap.getColumnIndex( attrID );

			// A negative index means the attribute has no column in the map; the result then stays
			// null, the same as a stored null value.
			if( colIndex >= 0 )
				retObject = getAt( colIndex );
		}

		return( retObject );
	}


	/**
	 * Add a value at the position associated with the given attribute.  The attribute
	 * must have an associated column index for the add to succeed.
	 *
	 * @param attrID The attribute to associate the column index to.
	 * @param value The object value to associate.
	 */
	public void setValueByAttrID( int attrID, Object value )
	{
		if( attrColumnMap != null )
		{
			int	colIndex = attrColumnMap.getColumnIndex( attrID );

			// Attributes without a column, and any call made before a map is set, are ignored
			// without error.
			if( colIndex >= 0 )
				setAt( colIndex, value );
		}
	}

	
	/**
	 *  Returns the string representation of this object using the given attribute column map
	 *  to map attribute values to their column positions in this object.
	 *
	 *  @param columnMapper -	The map to use for printing values in this object.
	 */
	public String toString( Object columnMapper )
	{
		// Uses the given map, not the field, which this local hides; any other type throws
		// ClassCastException.
		AttributeColumnMap	attrColumnMap = ( AttributeColumnMap )columnMapper;

		StringBuffer	buf = new StringBuffer( 100 );

		buf.append( "Model Type 0x" );
		buf.append( Integer.toHexString( getMtypeID() ) );
		buf.append( "\n" );

		for( int i = 0; i < attrColumnMap.size(); i++ )
		{
			AttributeColumn	column = attrColumnMap.get( i );

			buf.append( "    " );
			buf.append( "Attribute: 0x");
			buf.append( Integer.toHexString( column.getAttrID() ) );
			buf.append( " = " );
			// Values are printed in the map's own entry order, each read from the column index
			// that entry names.
			buf.append( getAt( column.getColumnIndex() ) );
			buf.append( "\n" );
		}

		return( buf.toString() );		
	}


	/**
	 * Returns a string representation of this object.  This class can not generate
	 * a valid string representation unless an attribute column map has been 
	 * associated with it.  If not, the string returned will simply be the object
	 * array that this class wraps.
	 *
	 * @return String representation of this object.
	 */
	public String toString()
	{
		return( ( attrColumnMap != null ) ? toString( attrColumnMap ) : super.toString() );
	}
}

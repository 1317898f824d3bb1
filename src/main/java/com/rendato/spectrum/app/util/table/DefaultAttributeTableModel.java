/*
 * Builds an attribute table model from a fixed list of rows, with capacity set to the list's size
 * and the rows added and listeners fired inside the constructor. The second constructor also
 * passes an attribute column map built from the application's attribute config.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.List;

public class DefaultAttributeTableModel extends AbstractAttributeTableModel
{
	private static AttributeColumnMap getAttributeColumnMap(ApplicationContext context)
	{
		AttributeConfig attrConfig = null;
		try
		{
			// A failed lookup is printed and swallowed, leaving attrConfig null, and that null
			// still goes into the AttributeColumnMap constructor.
			attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return new AttributeColumnMap(attrConfig);
	}

	public DefaultAttributeTableModel(List attrIDList, List dataList)
	{
		// The column map is null here, and dataList must not be null because its size is read
		// before any rows are added.
		super(attrIDList, null, dataList.size());
		this.addRowsAndFire(dataList);
	}

	public DefaultAttributeTableModel(ApplicationContext context, List attrIDList, List dataList)
	{
		super(attrIDList, getAttributeColumnMap(context), dataList.size());
		this.addRowsAndFire(dataList);
	}
}

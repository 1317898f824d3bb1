/*
 * A ColumnTableManager with paging turned off and fixed preference answers: one preference named
 * "Default", empty name lists, no file name or suffix, and no valid names. The change, delete,
 * rename, import and export methods do nothing. Columns therefore start from the table config's
 * default column preference, and nothing about column changes is stored or loaded here.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Managed table model without stored preferences; shows all rows on one page.
 */
public class DefaultManagedTableModel extends ColumnTableManager implements ManagedTableModel
{
    public DefaultManagedTableModel(AttributeTableModel newSourceTableModel, TableConfig newTableConfig, TableModelRenderContext newRenderContext) {
        super(newSourceTableModel, newTableConfig, newRenderContext);
        // This page size is set only after the superclass constructor has built the columns and
        // registered the source attributes.
        this.setPageSize(ManagedTableModel.DISABLE_PAGE_SIZE);
    }

    public void preparePreferencesForChange() {
    }

    public String getCurrentPreferenceName() {
        return "Default";
    }

    public void setCurrentPreferenceName(String newName) {
       
    }

    public List getPreferenceNameList() {
        // Collections.EMPTY_LIST is immutable, so callers cannot add names to it.
        return Collections.EMPTY_LIST;
    }
    
    public void setCurrentPreference(String name) throws IllegalArgumentException {
        
    }

    public void deletePreference(String oldName) throws IllegalArgumentException {
        
    }

    public void renamePreference(String oldName, String newName) throws IllegalArgumentException {
        
    }

    public void importPreference(InputStream importStream) throws IOException, IllegalArgumentException {
    	
    }

    public void exportPreference(OutputStream exportStream, String preferenceName) throws IOException, IllegalArgumentException {
        
    }
	public List getExportPreferenceNameList() {
		return Collections.EMPTY_LIST;
	}
	
    /**
     * Every name is rejected, which matches the empty preference name list.
     */
    public boolean isValidPreferenceName(String preferenceName) {
    	return false;
    }
	    
    public String getPreferenceFileName(String preferenceName) {
        return null;
    }
	
    public String getPreferenceFileSuffix() {
        return null;
    }
}

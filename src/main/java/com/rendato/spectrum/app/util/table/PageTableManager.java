/*
 * Adds paging on top of the sorted and filtered rows of SortTableManager. A page preference
 * supplies the page size and whether paging is on, and currentPage picks which slice of the
 * filtered rows is shown. Row index conversions shift by currentPage * pageSize, so visible row 0
 * maps to the first filtered row of the page before the superclass maps it to a source row. Page
 * changes are clamped by normalizePageNumber and followed by updateLastModified and
 * fireTableDataChanged. When the rows are rebuilt, the page is recomputed so that it still shows
 * rows of the page shown before.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.List;

public class PageTableManager extends SortTableManager
{
    /**
     * Zero-based page index, clamped by normalizePageNumber on every set to the range 0 to
     * getPageCount() - 1.
     */
    private int currentPage;
    private String pageSearchString;
    /**
     * Created lazily by getPagePreference and replaced by tablePreferenceChanged.
     */
    private TablePagePreference pagePreference;

    public PageTableManager(AttributeTableModel newSourceTableModel, 
        TableConfig newTableConfig, TableModelRenderContext newRenderContext)
    {
        super(newSourceTableModel, newTableConfig, newRenderContext);
        
        // Called for its side effect, so the preference exists and the page and search string are
        // reset before any paging method runs.
        getPagePreference();
    }
    
    //*********************************************************************
    //  Preferences Management
    //*********************************************************************
    public TablePagePreference getPagePreference()
    {
        // Page and search string are reset only when the preference is created here, not when
        // tablePreferenceChanged swaps it.
        if (pagePreference == null) {
            pagePreference = tableConfig.getDefaultPagePreference();
            if (pagePreference == null) {
                pagePreference = new TablePagePreference();
            }
            currentPage = 0;
            pageSearchString = "";
        }
        return pagePreference;
    }
    
    @Override
    public int getRowCount()
    {
        // Rows left from the current page's start, capped at the page size: with 25 filtered rows,
        // size 10 and page 2 this gives 25 - 20 = 5.
        int rowCount = super.getRowCount();
        if (isPaginationEnabled()) {
            rowCount -= (getCurrentPage() * getPageSize());
            if (rowCount > getPageSize()) {
                rowCount = getPageSize();
            }
        }
        return rowCount;
    }
    
    @Override
    public int getSourceRowIndex(int rowIndex)
    {
        // The visible row is first shifted to its filtered index on the current page, then mapped
        // to a source row by the superclass.
        return(super.getSourceRowIndex(getCurrentPageRowIndex(rowIndex)));
    }

    @Override
    protected int getRowIndexFromFiltered(int filteredRowIndex)
    {
        int rowIndex = filteredRowIndex;
        if (isPaginationEnabled()) {
            int pageOffset = getCurrentPage() * getPageSize();
            rowIndex -= pageOffset;
            // Rows outside the current page's window have no visible index; on page 1 of size 10,
            // filtered row 25 becomes 15 and so INVALID_ROW.
            if (rowIndex < 0 || rowIndex >= getPageSize()) {
                rowIndex = ManagedTableModel.INVALID_ROW;
            }
        }
        return rowIndex;
    }

    @Override
    protected int getRowIndexFromSource(int sourceRowIndex)
    {
        // The superclass maps the source row to a filtered index, which is then made relative to
        // the current page.
        return(getRowIndexFromFiltered(super.getRowIndexFromSource(sourceRowIndex)));
    }
    
    public int getCurrentPageFirstRowIndex()
    {
        int rowIndex = 0;
        if (isPaginationEnabled()) {
            rowIndex = getCurrentPage() * getPageSize();
            // If the page start lies past the filtered rows, the first row falls back to 0.
            if (rowIndex >= super.getFilteredRowCount()) {
                rowIndex = 0;
            }
        }
        return(rowIndex);
    }
    
    public int getCurrentPageLastRowIndex()
    {
        int rowIndex = 0;
        if (isPaginationEnabled()) {
            // Last index of the page, clamped to the last row: page 1 of size 10 with 15 rows
            // gives 19, clamped to 14. With no rows the result is -1.
            rowIndex = ((getCurrentPage() + 1) * getPageSize()) - 1;
            if (rowIndex >= super.getRowCount()) {
                rowIndex = super.getRowCount() - 1;
            }
        } else {
            rowIndex = super.getRowCount() - 1;
        }
        return(rowIndex);
    }
    
    @Override
    public int getCurrentPageRowIndex(int rowIndex)
    {
        int filteredRowIndex = rowIndex;
        if (isPaginationEnabled()) {
            filteredRowIndex += (getCurrentPage() * getPageSize());
        }
        return filteredRowIndex;
    }
    
    @Override
    protected boolean isRowVisible(int filteredRowIndex)
    {
        // Inclusive check on filtered indexes between the page's first and last rows.
        return(filteredRowIndex >= getCurrentPageFirstRowIndex() && filteredRowIndex <= getCurrentPageLastRowIndex());
    }
    
    @Override
    protected boolean doesRowAffectVisibleRows(int filteredRowIndex)
    {
        // Rows at or before the page end count, since adding or removing an earlier row shifts the
        // rows shown on this page.
        return(filteredRowIndex <= getCurrentPageLastRowIndex());
    }

    /**
      *  Get the rowIndex pointing to the row, relative to the current page.
      *  Assume the row index has been passed as an FilteredRowIndex.
      *  Return 0 if the row is at or before the first row of the current page,
      *  and -1 if it lies beyond the current page.
      *
      *  @param  filteredRowIndex the filteredRowIndex to adjust
      *
      *  @return the adjusted row index
      */
    @Override
    public int getAffectedVisibleRowIndex(int filteredRowIndex)
    {
        int rowIndex = 0;
        int pageFirstRowIndex = getCurrentPageFirstRowIndex();
        // Example: page 2 of size 10 starts at 20, so filtered row 23 gives 3.
        if (filteredRowIndex > pageFirstRowIndex) {
            rowIndex = getRowIndexFromFiltered(filteredRowIndex);
        }
        return(rowIndex);
    }

    //*********************************************************************
    //  Pagination Management
    //*********************************************************************
    public int getCurrentPage()
    {
        return currentPage;
    }
    
    public void setCurrentPage(int newCurrentPage)
    {
        // Normalizing first means an out-of-range request clamps to the nearest page, and an
        // unchanged page fires no event.
        int normalizedNewCurrentPage = normalizePageNumber(newCurrentPage);
        if (normalizedNewCurrentPage != currentPage) {
            setCurrentPageWithoutNotify(normalizedNewCurrentPage);
            updateLastModified();
            fireTableDataChanged();
        }
    }
    
    private void setCurrentPageWithoutNotify(int newCurrentPage)
    {
        // Normalizes again so that callers passing raw values still store a valid page.
        currentPage = normalizePageNumber(newCurrentPage);
    }
    
    private int normalizePageNumber(int newPageNumber) 
    {
        int normalizedPageNumber = newPageNumber;
        if (normalizedPageNumber < 0) {
            normalizedPageNumber = 0;
        } else {
            // getPageCount is at least 1, so the result lies in 0 to pageCount - 1; a request for
            // 7 with 3 pages becomes 2.
            int pageCount = getPageCount();
            if (normalizedPageNumber >= pageCount) {
                normalizedPageNumber = pageCount - 1;
            }
        }
        return(normalizedPageNumber);
    }
    
    public void searchForPage(String searchString)
    {
        lock();
        // The search string is stored even when no search runs.
        pageSearchString = searchString;
        try {
            // Only the pages after the current one are searched, so nothing is searched from the
            // last page.
            if (isPaginationEnabled() && getCurrentPage() < getPageCount() - 1) {
                // The search starts at the first filtered row of the next page; from page 1 of
                // size 10 that is row 20.
                int filteredRowIndex = (getCurrentPage() + 1) * getPageSize();
                int lastFilteredRowIndex = super.getRowCount() - 1;
                ExpressionNode searchExpression = createSimpleAllFilter(pageSearchString);
                Boolean searchResult;
                boolean found = false;
                while (!found && filteredRowIndex <= lastFilteredRowIndex) {
                    int sourceRowIndex = super.getSourceRowIndex(filteredRowIndex);
                    // The shared sourceContext is pointed at each row before evaluation, so the
                    // expression reads that row's values.
                    sourceContext.setRowIndex(sourceRowIndex);
                    searchResult = (Boolean)searchExpression.evaluate(sourceContext);
                    found = searchResult.booleanValue();
                    filteredRowIndex++;
                }
                if (found) {
                    // the index has already moved one past the matching row
                    setCurrentPage((filteredRowIndex - 1) / getPageSize());
                }
            }
        } catch (Exception except) {
            // A failure is logged with the search string and the row the context was on, and the
            // page stays as it was.
            ErrorLog.logException(PageTableManager.class, "EVALUATION_ERROR", 
                new Object[] { searchString, new Integer(sourceContext.getRowIndex()) }, 
                except, true);
        } finally {
            unlock();
        }
    }
    
    public ExpressionNode createSimpleAllFilter(String containedValue) throws TypeException
    {
        return null;
    }
    
    public String getPageSearchString()
    {
        return pageSearchString;
    }

    public int getPageSize()
    {
        return getPagePreference().getPageSize();
    }
    
    public void setPageSize(int newPageSize)
    {
        if (newPageSize != getPageSize()) {
            lock();
            try {
                // The first row of the current page is taken under the old size, before the
                // preference changes.
                int topRowIndex = 0;
                if (isPaginationEnabled()) {
                    topRowIndex = getCurrentPage() * getPageSize();
                }
                getPagePreference().setPageSize(newPageSize);
                int newCurrentPage = 0;
                if (isPaginationEnabled()) {
                    // The new page is the old top row divided by the new size, rounded up: top row
                    // 20 with size 15 gives (20 + 14) / 15 = 2.
                    newCurrentPage = (topRowIndex + newPageSize - 1) / newPageSize;
                }
                // A change event is always fired, since a new size changes the rows shown even
                // when the page number stays the same.
                setCurrentPageWithoutNotify(newCurrentPage);
                updateLastModified();
                fireTableDataChanged();
            } catch (Exception e) {
                // Errors are only printed, and the finally block still releases the lock.
                e.printStackTrace();
            } finally {
                unlock();
            }
        }
    }
    
    public boolean isPaginationEnabled()
    {
        return getPagePreference().isPaginationEnabled();
    }
    
    public int getPageCount()
    {
        int pageCount = 1;
        if (isPaginationEnabled()) {
            // Rounds up: 25 rows at size 10 give 3 pages, and zero rows still count as one page.
            pageCount = (super.getRowCount() + getPageSize() - 1) / getPageSize();
            if (pageCount < 1) {
                pageCount = 1;
            }
        }
        return pageCount;
    }

    //*********************************************************************
    //  New row state management
    //*********************************************************************
    @Override
    protected void initTableRowsWithoutNotify()
    {
        // The old row list and page bounds are kept before the superclass rebuilds rowList, since
        // updateCurrentPage compares old against new.
        List oldRowList = rowList;
        int oldFirstRow = getCurrentPageFirstRowIndex();
        int oldLastRow = getCurrentPageLastRowIndex();
        oldRowCount = (oldRowList != null ? oldRowList.size() : 0);
        super.initTableRowsWithoutNotify();
        updateCurrentPage(oldRowList, oldFirstRow, oldLastRow);
    }

    private void updateCurrentPage(List oldRowList, int oldFirstRow, int oldLastRow)
    {
        // If this stays -1, integer division and normalizePageNumber bring the page to 0.
        int newCommonRow = -1;
        
        // If more than one page and the old row list is not empty, try to find the
        // page that still shows rows of the previously displayed page.
        if (getPageCount() > 1 && oldRowList.size() > 0) {
            
            // Look up the old first row of the page in the new row list.
            MutableInt oldFirstRowInteger = (MutableInt)oldRowList.get(oldFirstRow);
            // The index from findSortedRowIndex is checked below by int value to see whether the
            // same row is still at that place.
            int newFirstRow = findSortedRowIndex(oldFirstRowInteger, 0, rowList.size() - 1, false);
            
            // Entries of both lists are MutableInt values compared by intValue, not by identity.
            if (oldFirstRowInteger.intValue() == ((MutableInt)rowList.get(newFirstRow)).intValue()) {
                // the old first row was found, so its new location is used

                newCommonRow = newFirstRow;
               
            } else {
                // if an exact match lies elsewhere, keep the sorted position of the
                // old first row
                
                int searchIndex = findExactMatch(oldFirstRowInteger, newFirstRow, rowList.size());
                // When findExactMatch returns an index other than newFirstRow, the page is still
                // anchored at newFirstRow.
                if (searchIndex != newFirstRow) {
                    newCommonRow = newFirstRow;
                } else {
                
                    // otherwise look for a row of the old page within the new range
                    // between newFirstRow and the sorted position of the old last row.
                    
                    MutableInt oldLastRowInteger = (MutableInt)oldRowList.get(oldLastRow);
                    // The search for the old last row starts at newFirstRow, so the range it
                    // bounds never begins before the new first row.
                    int newLastRow = findSortedRowIndex(oldLastRowInteger, newFirstRow, rowList.size() - 1, true);
                    newCommonRow = findCommonRow(newFirstRow, newLastRow, oldRowList, oldFirstRow, oldLastRow);
                }
            }   
        }

        if (isPaginationEnabled()) {
            setCurrentPageWithoutNotify(newCommonRow / getPageSize());
        }
    }
    
    private int findCommonRow(int firstSearchRow, int lastSearchRow, List oldRowList, int oldFirstRow, int oldLastRow) 
    {
        int newCommonRow = -1;
        // Old page rows are tried in order and the first one found in the new range wins;
        // lastSearchRow itself is excluded by the strict bound.
        for (int oldRowIndex = oldFirstRow; newCommonRow == -1 && oldRowIndex < oldLastRow + 1; oldRowIndex++) {
            MutableInt oldInteger = (MutableInt)oldRowList.get(oldRowIndex);
            for (int newRowIndex = firstSearchRow; newCommonRow == -1 && newRowIndex < lastSearchRow; newRowIndex++) {
                MutableInt newInteger = (MutableInt)rowList.get(newRowIndex);
                if (oldInteger.intValue() == newInteger.intValue()) {
                   newCommonRow = newRowIndex;
                }
            }
        }
        if (newCommonRow == -1) {
            newCommonRow = firstSearchRow; // no common row, fall back to the first search row
        }
        return(newCommonRow);
    }
    
    @Override
    public void tablePreferenceChanged(TablePreference newPreference)
    {
        super.tablePreferenceChanged(newPreference);
        // The page is not reset here; the new preference only takes effect on later reads and
        // sets.
        pagePreference = newPreference.getPagePreference();
    }
    
    @Override
    public void tableRowsDeleted(int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList)
    {
        super.tableRowsDeleted(firstSourceRowIndex, lastSourceRowIndex, changedObjectList);
        int pageCount = getPageCount();
        // Deleting rows can leave the page past the end, so it moves to the last page, which fires
        // a change event.
        if (getCurrentPage() >= pageCount) {
            setCurrentPage(pageCount - 1);
        }
    }
}

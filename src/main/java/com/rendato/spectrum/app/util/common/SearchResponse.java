package com.rendato.spectrum.app.util.common;

import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the result of a search: either a list of model handles or
 * the search prompt details.  A search error condition is encoded in
 * the model handle list in such a way it can be detected and displayed
 * to the user.
 */
public class SearchResponse implements Serializable
{
    /**
     * This enum describes the status of the search where
     * search successful, meant that the search results is
     * a list of model handles.
     * The other values present a failure that will need to be
     * handled properly by the user interface.
     */
    public enum SearchStatus_e {
        /**This searchStatus meant that the search was valid 
         * and result will be displayed*/
         eSearchSuccessful,
        /**This searchStatus meant that the Perl Compatible Regular 
         * Expression engine encounter a problem compiling the
         * search critera*/
         ePCREFailure,
         eUnknownFailure
    };
    
    //The ModelHandle Result
    private transient List modelHandleList=null;
    
    //An array of SearchPrompt
    private ArrayList searchPromptDataList=null;
    
    //In case the result (modelHandleList) is not specify that mean
    //that we get back the SearchPrompt details information
    private boolean isResult = true;
    

    /**
     * Constructor for a simple list of model handle.
     * The search was valid and result contain valid model handles
     * @param modelHandleList The list of model handles that match the search criteria
    */
    public SearchResponse(List modelHandleList){
        this.modelHandleList = modelHandleList;
    }
    
    
    /**
     * Method that define the marshalling scheme to properly
     * serialize a list of model handles
     * @param out The output Java object stream
     * @throws java.io.IOException If we fail to write a model handle
    */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject writes the prompt list and isResult. The transient handle list
        // follows as a count and then one int per handle, and readObject must read them back in
        // exactly this order.
        out.defaultWriteObject();
        
        //since CsModelHandle are 100% initialized from domainID & modelid, marshall their unique ids.                
        if(modelHandleList==null)
                out.writeInt(0);
        else{
            // A null list is written as count 0, so after deserialization it comes back as an
            // empty list, not null.
            out.writeInt(modelHandleList.size());
        
            for(int i=0;i<modelHandleList.size();i++){
                // Every element must be a CsModelHandle, or this cast throws ClassCastException.
                CsModelHandle mh = (CsModelHandle)modelHandleList.get(i);
                // Only the int handle is kept in the stream, and readObject rebuilds each
                // CsModelHandle from it.
                out.writeInt(mh.getModelHandle());
            }               
        }
    }
    
    
    /**
     * Method that define the un-marshalling scheme to properly
     * un-serialize a list of model handles
     * @param in The input Java object stream
     * @throws java.io.IOException If we fail to read a model handle
     * @throws java.lang.ClassNotFoundException If we fail to read a class correctly from the stream
    */    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        //Before re-instanciating the list we need to know its size
        int size = in.readInt();
        // A list is always created here, even for a prompt-data response, so getList is non-null
        // after deserialization.
        modelHandleList = new ArrayList(size);
        
        for(int i=0;i<size;i++){
            CsModelHandle mh = new CsModelHandle(in.readInt());
            modelHandleList.add(mh);
        }        
    }

    
    /**
     * A prompt-data response sets isResult to false and leaves the handle list null until it is
     * serialized.
     */
    public SearchResponse( ArrayList searchPromptDataList)
    {
        this.searchPromptDataList=searchPromptDataList;
        this.isResult=false;
    }
    
    
    public List getList(){ return modelHandleList; }
    
    
    public ArrayList getSearchPromptDataList(){ return searchPromptDataList;}
    
    
    public boolean isResult(){ return isResult; }
    
    
    /**
     * Utilities to display in plain English the search results failure.
     * The error text is fetch from the resource bundle
    */
    public static String getSearchError(List<CsModelHandle> modelHandleList)
    {
        String strError = "";
        // A null list throws NullPointerException inside isListASearchError. A successful list
        // yields the empty string.
        if ( isListASearchError(modelHandleList) == SearchStatus_e.ePCREFailure)
        {
            strError = ResourceManager.getString(SearchResponse.class, "PCREError" );
        }
        else if ( isListASearchError(modelHandleList) == SearchStatus_e.eUnknownFailure )
        {
            strError = ResourceManager.getString(SearchResponse.class, "UnknownError" );
        }
        return strError;
    }


    /**
     * Method used to determined if a list of search result actualy
     * contain the model handle of a list or an error code
     * @param mhList the list to be tested is could contain an error code
     * @return SearchStatus_e depending of the result contain in the list
    */
    public static SearchStatus_e isListASearchError(List<CsModelHandle> mhList)
    {
        SearchStatus_e eStatus =  SearchStatus_e.eSearchSuccessful;//(domainID = 0 , modelID= 0), (domainID = 1, modelID = 1)

        // A PCRE failure is encoded as a list of exactly two handles with values 0 and 1, in that
        // order. Any other list, including an empty one, counts as success.
        if ( mhList.size() == 2 && mhList.get(0).getModelHandleL() == 0x0L && mhList.get(1).getModelHandleL() == 0x1L)
        {
            eStatus = SearchStatus_e.ePCREFailure;
        }

        return eStatus;
    }
}

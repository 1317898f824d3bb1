package com.rendato.spectrum.app.util.catalog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/** A ModelTypeCatalog that is loaded from and saved to a file */
public interface FileModelTypeCatalog extends ModelTypeCatalog {

    /**
     * Load a definition from a file.
     * 
     * @param file File to load definition from.
     * 
     * @throws IOException if definition load fails
     */
    void load(File file) throws IOException;


    /**
     * save a definition to a file.
     * 
     * @param file file to save definition to
     * @param mtypes Collection containing the ModelTypes to save
     * @throws IOException if saving fails
     */
    void save(File file, Collection<CatModelType> mtypes) throws IOException;



}

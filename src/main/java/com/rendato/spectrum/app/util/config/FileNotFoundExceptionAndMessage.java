/*
 * A FileNotFoundException that also carries the name of the missing file and the name of the file
 * whose reference led to it; both are set once by the constructor and read back through the
 * getters.
 */
package com.rendato.spectrum.app.util.config;

import java.io.FileNotFoundException;

public class FileNotFoundExceptionAndMessage extends FileNotFoundException {
    private String fileNotFound = null;
    private String idrefFromFile = null;

    public FileNotFoundExceptionAndMessage(String error, String fileNotFound, String idrefFromFile) {
        super(error);
        this.fileNotFound = fileNotFound;
        this.idrefFromFile = idrefFromFile;
    }
    
    public String getFileNameNotFound() {
        return this.fileNotFound;
    }
    public String getFileNameThatReferenced() {
        return this.idrefFromFile;
    }

}

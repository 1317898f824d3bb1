/*
 * Pairs the search settings handed to the SearchConfigBase constructor with a numeric id; toString
 * prints the id and the base's text between dashed lines.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

public class SearchRequest extends SearchConfigBase implements Serializable
{
    private double id = 1.1;

    public SearchRequest( SearchConfigBase base, double id  )
    {
        super( base );

        this.id = id;
    }

    public double getId()
    {
        return id;
    }

    public String toString()
    {
        return "------------------------------\n" +
                "SearchRequest@" + id + ":\n" +
                super.toString() +
               "------------------------------";
    }
}

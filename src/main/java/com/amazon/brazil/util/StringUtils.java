package com.amazon.brazil.util;

import com.amazon.brazil.util.text.WrapTextWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils
{

    /**
     * Only null and "" count as empty. A string of spaces does not.
     */
    public static boolean isEmpty(String string)
    {
        return null == string || "".equals(string);
    }
    
    public static String wrapText(String text, int maxLength, String linePrefix)
    {
        StringWriter sw = new StringWriter();
        try
        {
            new WrapTextWriter(sw)
                    .setMaxLength(maxLength)
                    .setLinePrefix(linePrefix)
                    .append(text)
                    .close();
        }
        catch (IOException ex)
        {
            // A StringWriter target does not throw IOException itself, so this only rethrows
            // unchecked what WrapTextWriter raises.
            throw new RuntimeException(ex);
        }
        return sw.getBuffer().toString();
    }
    
    /**
     * Converts the <code>Collection</code> provided to a string, 
     * separated by the provided String.
     * This provided collection should contain only <code>toString</code>
     * representable objects. 
     * @param separator The deliminator used to separate elements in the <code>Collection</code>.
     * @param collection The <code>Collection</code> of <code>toString()</code> representable
     * objects to be joined with the separator.
     */
    public static <T> String join(String separator, Collection<T> collection)
    {
        // Each element's toString is used, so a null element throws NullPointerException. Pass a
        // converter to render nulls.
        return join(separator, collection, new StringConverter<T>(){
            public String convert(T toConvert) {
                return toConvert.toString();
            }
        });
    }
    
    /**
     * Converts the <code>Collection</code> provided to a string, 
     * separated by the provided String.
     * The <code>StringConverter</code> provided is responsible for 
     * converting each element of the <code>Collection</code> into a string. 
     * 
     * @param separator The deliminator used to separate elements in the <code>Collection</code>.
     * @param collection The <code>Collection</code> to be joined with the separator.
     * @param converter The <code>StringConverter</code> to handle converting
     * from the provided <code>Collection</code> to a string.
     */
    public static <T> String join(String separator, Collection<T> collection, StringConverter<T> converter)
    {
        // All three arguments are required. A null fails here with IllegalArgumentException
        // instead of partway through.
        if (separator == null)
        {
            throw new IllegalArgumentException("The provided separator must not be null.");
        }
        if (collection == null)
        {
            throw new IllegalArgumentException("The provided collection must not be null.");
        }
        if (converter == null)
        {
            throw new IllegalArgumentException("The provided converter must not be null.");
        }
        
        StringBuilder builder = new StringBuilder();
        // The separator goes only between elements: ["a","b","c"] with ", " gives "a, b, c", and
        // an empty collection gives "". Order follows the collection's iterator.
        for (Iterator<T> i = collection.iterator(); i.hasNext();)
        {
            builder.append(converter.convert(i.next()));
            if (i.hasNext())
            {
                builder.append(separator);
            }
        }
        return builder.toString();
    }
    
    /**
     * This is a callback interface which can be used to provide string conversion 
     * for objects that aren't <code>String</code>s.
     * 
     * (For example, a <code>Collection</code> of <code>Date</code>s)
     */
    public static interface StringConverter<T>
    {
        /**
         * Each element is passed in as it is, including null.
         */
        public String convert(T toConvert);
    }

}

package com.amazon.brazil.util.text;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes text to another Writer, wrapped at spaces so that no line, its prefix included, is longer
 * than the maximum length. Every line starts with the prefix, the text's own line breaks are kept,
 * and a word longer than the limit gets a line of its own. Each line is written once it is
 * complete; close writes the last one and closes the target.
 */
public class WrapTextWriter extends Writer
{
    private final Writer out;
    private final StringBuilder pending = new StringBuilder();
    private int maxLength = 80;
    private String linePrefix = "";

    public WrapTextWriter(Writer out)
    {
        this.out = out;
    }

    public WrapTextWriter setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
        return this;
    }

    public WrapTextWriter setLinePrefix(String linePrefix)
    {
        this.linePrefix = linePrefix;
        return this;
    }

    @Override
    public WrapTextWriter append(CharSequence text) throws IOException
    {
        super.append(text);
        return this;
    }

    @Override
    public void write(char[] buffer, int offset, int length) throws IOException
    {
        pending.append(buffer, offset, length);
        int newline;
        while ((newline = pending.indexOf("\n")) != -1)
        {
            writeLine(pending.substring(0, newline));
            out.write("\n");
            pending.delete(0, newline + 1);
        }
    }

    @Override
    public void flush() throws IOException
    {
        out.flush();
    }

    @Override
    public void close() throws IOException
    {
        if (pending.length() > 0)
        {
            writeLine(pending.toString());
            pending.setLength(0);
        }
        out.close();
    }

    private void writeLine(String text) throws IOException
    {
        StringBuilder line = new StringBuilder(linePrefix);
        boolean empty = true;
        for (String word : text.split(" "))
        {
            if (word.length() == 0)
            {
                continue;
            }
            if (!empty && line.length() + 1 + word.length() > maxLength)
            {
                out.write(line.append("\n").toString());
                line.setLength(0);
                line.append(linePrefix);
                empty = true;
            }
            line.append(empty ? "" : " ").append(word);
            empty = false;
        }
        out.write(line.toString());
    }
}

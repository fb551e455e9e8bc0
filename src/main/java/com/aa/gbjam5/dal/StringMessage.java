package com.aa.gbjam5.dal;

/**
 * A translation code plus untranslated text to append to it, e.g. a mouse button name and its
 * number.
 */
public class StringMessage
{
    public String translationCodeText;
    public String postfix;

    public StringMessage(String translationCodeText, String postfix)
    {
        this.translationCodeText = translationCodeText;
        this.postfix = postfix == null ? "" : postfix;
    }

    public StringMessage(String translationCodeText)
    {
        this(translationCodeText, "");
    }
}

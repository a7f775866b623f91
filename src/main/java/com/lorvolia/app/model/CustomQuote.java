/*
 * Holds one user quote as an id and its text; the one-argument constructor sets only the text,
 * leaving id at 0.
 */
package com.lorvolia.app.model;

/**
 * 自定义语录类
 */
public class CustomQuote {

    public int id;

    public String text;

    public CustomQuote() {}

    public CustomQuote(String text) {
        this.text = text;
    }
}

/*
 * Bundles a message text, a numeric code and a colour, all fixed at construction; only text and
 * colour are read back.
 */
package com.dorrotec.utils;

/**
 * a message that index.jsp shows in its colour
 */
public class Message {
    private String text;
    private int code;
    private String color;

    public Message(String text, int code, String color) {
        this.text = text;
        this.code = code;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}

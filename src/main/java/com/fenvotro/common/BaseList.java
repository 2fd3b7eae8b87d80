package com.fenvotro.common;

/**
 * A section of the discovery page: whether its items come in random order, and the server's
 * template name for it.
 */
public class BaseList {
    public boolean shuffle = false;
    public String template = null;

    public void setTemplate(String template) {
        this.template = template;
    }
}

package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * Top-level script scope of one page. The script classes are defined in it, so every object a
 * page script creates has it as parent scope and can reach its page through getWindow().
 */
public class JSWindowValue extends ScriptableObject {

    private static final long serialVersionUID = -2871937361264482214L;

    private HtmlPage page_;

    public JSWindowValue(HtmlPage page) {
        page_ = page;
    }

    public HtmlPage getWindow() {
        return page_;
    }

    @Override
    public String getClassName() {
        return "Window";
    }
}

package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script objects that stand for a page view; subclasses take their view through
 * setView. style is a plain script object that holds the style properties a script
 * sets on the view.
 */
public abstract class JSCtrlValue extends ScriptableObject {

    private static final long serialVersionUID = 6120734187503917021L;

    private Scriptable style_;

    public void setView(View view) {
    }

    public Object jsGet_style() {
        if (style_ == null) {
            style_ = JScript.js_context_.newObject(JScript.js_global);
        }
        return style_;
    }
}

package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script runtime of a page, on Rhino. One Rhino context and one scope of standard objects are
 * shared by all pages: the context is entered on the thread that builds the first JScript and stays
 * entered there (AppActivityManager.exitExMobi leaves it with Context.exit()). Each page gets its
 * own JSWindowValue scope on top of the shared one, holding the page's variables and the script
 * classes JSFunctionUtils, WqLocation (JSWqLocationValue) and JSPhotoBrowserValue.
 */
public class JScript {

    public static Context js_context_;
    public static Scriptable js_global;

    private JSWindowValue window_;

    public JScript() {
        this(null);
    }

    public JScript(HtmlPage page) {
        if (js_context_ == null) {
            js_context_ = enter();
            js_global = js_context_.initStandardObjects();
        }
        window_ = new JSWindowValue(page);
        window_.setPrototype(js_global);
        window_.setParentScope(null);
        Context cx = enter();
        try {
            ScriptableObject.defineClass(window_, JSFunctionUtils.class);
            ScriptableObject.defineClass(window_, JSWqLocationValue.class);
            ScriptableObject.defineClass(window_, JSPhotoBrowserValue.class);
            // The start functions of JSFunctionUtils are prototype functions (jsFunction_), so
            // scripts call them on one instance kept under the class name:
            // JSFunctionUtils.startTracker().
            ScriptableObject.putProperty(window_, "JSFunctionUtils",
                    cx.newObject(window_, "JSFunctionUtils"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Runs script text in the page scope. A script error is logged and the caller goes on, unless
     * throwError is true, when it is thrown to the caller.
     */
    public void parseScript(String script, boolean throwError) {
        Context cx = enter();
        try {
            cx.evaluateString(window_, script, "page", 1, null);
        } catch (RuntimeException e) {
            Log.e("JScript.parseScript() = " + e.getMessage());
            if (throwError) {
                throw e;
            }
        } finally {
            Context.exit();
        }
    }

    /** Calls a script function with the page scope as scope and as this; errors are logged. */
    public void callJSFunction(Function fun, Object[] args) {
        Context cx = enter();
        try {
            fun.call(cx, window_, window_, args);
        } catch (RuntimeException e) {
            Log.e("JScript.callJSFunction() = " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    // On the thread that holds js_context_ this enters it once more; on any other thread it makes
    // a context for the call. Interpreted mode, as Android cannot load generated classes.
    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }
}

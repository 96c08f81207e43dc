package com.welmerex.gaea.client.util;

import java.util.ArrayList;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Hands objects and pages from one activity to the one it starts. Objects and pages are kept on
 * two separate stacks, so popping an object never returns a page. Popping an empty stack gives
 * null.
 */
public class ParamStack {

    private static final ArrayList<Object> objStack = new ArrayList<Object>();
    private static final ArrayList<HtmlPage> pageStack = new ArrayList<HtmlPage>();

    public static synchronized void pushObj(Object obj) {
        objStack.add(obj);
    }

    public static synchronized Object popObj() {
        if (objStack.isEmpty()) {
            return null;
        }
        return objStack.remove(objStack.size() - 1);
    }

    public static synchronized void pushPage(HtmlPage page) {
        pageStack.add(page);
    }

    public static synchronized HtmlPage popPage() {
        if (pageStack.isEmpty()) {
            return null;
        }
        return pageStack.remove(pageStack.size() - 1);
    }
}

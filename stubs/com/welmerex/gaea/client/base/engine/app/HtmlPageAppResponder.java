package com.welmerex.gaea.client.base.engine.app;

/** Stand-in for the gaea page engine's responder for XHTML pages. */
public class HtmlPageAppResponder extends AppResponder {
}

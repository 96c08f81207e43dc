package com.welmerex.gaea.client.html.js;

/** Type of JSWqLocationValue.wqlocholder; it carries nothing. */
public class JSGpsHolder {
}

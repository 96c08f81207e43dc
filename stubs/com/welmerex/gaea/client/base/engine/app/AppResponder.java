package com.welmerex.gaea.client.base.engine.app;

/** Stand-in for the gaea page engine's app responder. */
public class AppResponder {
}

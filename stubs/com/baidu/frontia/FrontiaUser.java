package com.baidu.frontia;

/** Stand-in for a Baidu Frontia account (the SDK's user object; nothing of it is read). */
public class FrontiaUser {
}

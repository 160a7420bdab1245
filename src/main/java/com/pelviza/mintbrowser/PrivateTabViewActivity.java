package com.pelviza.mintbrowser;

/**
 * Tab manager in private mode.
 */
public class PrivateTabViewActivity extends TabViewActivity { }

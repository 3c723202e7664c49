package com.huawei.digital.tv.ui;

/**
 * A plug-in screen built around a FastWebView.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    public abstract FastWebView getFastWebView();
}

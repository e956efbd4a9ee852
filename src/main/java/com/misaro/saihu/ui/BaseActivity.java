package com.misaro.saihu.ui;

/**
 * The base the screens extend: the same base as BaseFragmentActivity.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}

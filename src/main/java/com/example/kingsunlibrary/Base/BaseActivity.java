package com.example.kingsunlibrary.Base;

import android.support.v4.app.FragmentActivity;

/**
 * 点读库页面的基类
 */
public class BaseActivity extends FragmentActivity {
}

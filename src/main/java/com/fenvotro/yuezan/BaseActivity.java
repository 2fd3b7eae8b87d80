package com.fenvotro.yuezan;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the screens that hold fragments.
 */
public class BaseActivity extends FragmentActivity {
}

/*
 * Declares a screen whose whole behavior comes unchanged from WebActivity.
 */
package com.elretra.manager.parentmodule.activity;

import com.elretra.manager.commonmodule.WebActivity;

public class ActiveListActivity extends WebActivity {
}

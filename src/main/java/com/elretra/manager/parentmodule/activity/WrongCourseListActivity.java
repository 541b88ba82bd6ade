/*
 * Declares a screen whose whole behavior comes unchanged from PlainActivity.
 */
package com.elretra.manager.parentmodule.activity;

import com.elretra.manager.commonmodule.PlainActivity;

public class WrongCourseListActivity extends PlainActivity {
}

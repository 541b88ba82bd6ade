/*
 * Declares no members; all of its behavior is inherited from PlainActivity.
 */
package com.elretra.manager.teachermodule.activity;

import com.elretra.manager.commonmodule.PlainActivity;

public class ClassStudentActivity extends PlainActivity {
}

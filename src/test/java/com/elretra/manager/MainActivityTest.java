/*
 * Runs the launch path against the local test server: MainActivity signs in as the served account
 * and its first tab shows the served grade and class.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elretra.manager.commonmodule.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void signsInThenShowsTheFirstTabWithTheServersData() throws Exception {
        TestSupport.start("{'account':{'user':{'user_id':7,'stage':1,'child_list':{'user_id':8}}},"
                + "'grades':[{'grade_name':'三年级','class':[{'class_id':31,'class_name':'1班'}]}]}");
        // setup runs create, start and resume; settle then waits out the requests the activity
        // started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(7, UserManager.getInstance().getUser(main).getUser_id());
        List<String> texts = TestSupport.texts(main.getWindow().getDecorView());
        // texts.toString() is the failure message, so a failing run prints every text the screen
        // showed.
        assertTrue(texts.toString(), texts.contains("学生") && texts.contains("三年级") && texts.contains("1班"));
    }
}

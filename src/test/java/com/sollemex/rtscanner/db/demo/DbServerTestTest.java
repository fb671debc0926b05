/*
 * Runs the demo's steps in order against the app's database, then reads back with a fresh DbServer
 * what they left: student 2 deleted, student 3 renamed at age 25, and pages of ids taken by offset
 * and count.
 */
package com.sollemex.rtscanner.db.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbServerTestTest {

    @Test
    public void demoRunsAgainstARealDatabase() {
        DbServerTest demo = new DbServerTest();
        demo.setContext(RuntimeEnvironment.getApplication());
        demo.addTest();
        demo.deleteTest();
        demo.alterTest();
        demo.findTest();
        demo.findpage();
        demo.transactionTest();

        DbServer db = new DbServer(RuntimeEnvironment.getApplication());
        assertNull(db.find(2));
        assertEquals("Student [id=3, name=renamedstudent, age=25]", db.find(3).toString());
        // Offset 0 with count 8 skips the deleted id 2 and ends at 9; offset 8 with count 2 then
        // gives 10 and 11.
        assertEquals("[1, 3, 4, 5, 6, 7, 8, 9]", ids(db.page(0, 8)));
        assertEquals("[10, 11]", ids(db.page(8, 2)));
        // the transaction moved a year from student 1 to student 2, who is gone: both updates ran as one
        assertEquals(19, db.find(1).age);
    }

    private static String ids(java.util.List<Student> students) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (Student s : students) {
            ids.add(s.id);
        }
        return ids.toString();
    }
}

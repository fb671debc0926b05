/*
 * Stand-in for the platform's android.test.AndroidTestCase (the android.test.base library, absent
 * from the SDK jar): a JUnit 3 test case that holds the Context its tests run against.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

/*
 * Checks that ExecutorPool.get runs an AsyncTask with the given params and returns what
 * doInBackground computed: 2 and 3 give 5.
 */
package com.teldaren.extra.common.utils;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorPoolTest {

    @Test
    public void getGivesTheTaskResult() {
        AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                return params[0] + params[1];
            }
        };
        assertEquals(Integer.valueOf(5), ExecutorPool.get(task, 2, 3));
    }
}

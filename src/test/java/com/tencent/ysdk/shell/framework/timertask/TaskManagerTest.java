package com.tencent.ysdk.shell.framework.timertask;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    static class CountTask extends BaseTask {
        final String name;
        final int interval;
        int runs;

        CountTask(String name, int interval) {
            this.name = name;
            this.interval = interval;
        }

        public String getTaskName() { return name; }

        public int getMyInterval() { return interval; }

        public void run() { runs++; }
    }

    /**
     * A task with interval n runs once every n+1 ticks. Over 8 ticks, interval 0 runs 8 times and
     * interval 3 runs on ticks 4 and 8.
     */
    @Test
    public void tasksRunEveryIntervalPlusOneTicks() throws Exception {
        TaskManager tm = TaskManager.getInstance();
        tm.started = true; // keep the real 60 s timer off; ticks are driven below
        CountTask every = new CountTask("t_every", 0);
        CountTask fourth = new CountTask("t_fourth", 3);
        assertEquals(0, tm.addTask(every));
        assertEquals(0, tm.addTask(fourth));
        // A second task with a name already added is refused with -1, whatever its interval.
        assertEquals(-1, tm.addTask(new CountTask("t_every", 5)));

        // The private dispatcher is built by reflection so ticks run synchronously, on demand.
        Constructor<?> c = Class.forName(TaskManager.class.getName() + "$TaskDispatcher")
                .getDeclaredConstructor(TaskManager.class);
        c.setAccessible(true);
        TimerTask tick = (TimerTask) c.newInstance(tm);
        for (int i = 0; i < 8; i++) {
            tick.run();
        }
        assertEquals(8, every.runs);
        assertEquals(2, fourth.runs);

        assertTrue(tm.removeTask("t_every"));
        // Removing a name that is no longer there gives false.
        assertFalse(tm.removeTask("t_every"));
        tick.run();
        assertEquals(8, every.runs);
        // This clears the singleton's state for other tests.
        tm.removeTask("t_fourth");
        tm.started = false;
    }
}

package cn.scarc.quanqiuhanglu;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** The start: `mvn -q test -Dtest=Launch` opens the app under Robolectric and prints what it shows. */
public class Launch extends PageTestBase {
    @Test public void launch() {
        start();
        System.out.println("application: " + app().getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName());
        System.out.println("page:        " + shadowOf(page).getLastLoadedUrl());
        System.out.println("env():       " + bridge.env());
    }
}

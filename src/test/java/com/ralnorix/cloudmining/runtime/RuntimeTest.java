/*
 * Tests the routing runtime end to end. One test runs Main on a bundled JSON file with local lda
 * arguments, captures standard output, and checks that exactly two "topic" lines appear and that
 * every bracketed word comes from a fixed vocabulary. Another checks RouteUtils lookups, including
 * missing keys, and that ExecutorFactory gives null for "cluster". The third clears RouteUtils's
 * static prop field by reflection and has eight threads look up a route at once, a hundred times,
 * so every first-use load must hand each thread the complete value.
 */
package com.ralnorix.cloudmining.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.ml.Main;
import com.ralnorix.cloudmining.runtime.factory.ExecutorFactory;
import com.ralnorix.cloudmining.runtime.utils.RouteUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class RuntimeTest {

    @Test
    void mainRunsTheRoutedLdaWorkAndPrintsTopicWordsOfTheFile() {
        String file = getClass().getResource("/lda/docs.json").getPath();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each print into the buffer, and the finally block restores the real
        // stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[]{"local", "lda", file, "2", "40", "text"});
        } finally {
            System.setOut(out);
        }
        List<String> vocabulary = Arrays.asList("apple", "banana", "fruit", "juice", "sweet", "salad",
                "engine", "car", "wheel", "road", "drive", "motor");
        int topics = 0;
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("topic ")) {
                topics++;
                // Takes the text between the first '[' and the first ']', so a line such as "topic
                // ... [apple, juice]" yields "apple, juice", which is then split on ", ".
                String words = line.substring(line.indexOf('[') + 1, line.indexOf(']'));
                assertTrue(vocabulary.containsAll(Arrays.asList(words.split(", "))), line);
            }
        }
        assertEquals(2, topics);
    }

    @Test
    void routesResolveAndUnknownModelsGiveNoExecutor() {
        // The base-package entry is a format pattern, and "local" is substituted into it.
        assertEquals("com.ralnorix.cloudmining.runtime.local.work",
                String.format(RouteUtils.getRouteTargetClassName("route.base.package"), "local"));
        assertEquals("LDACluster", RouteUtils.getRouteTargetClassName("route.local.lda"));
        assertNull(RouteUtils.getRouteTargetClassName("route.local.nothing"));
        assertNull(ExecutorFactory.create("cluster"));
    }

    @Test
    void routesReadConcurrentlyOnFirstUseAreWhole() throws Exception {
        Field prop = RouteUtils.class.getDeclaredField("prop");
        prop.setAccessible(true);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            for (int round = 0; round < 100; round++) {
                // Nulling the static field makes the next lookup load again, so each round
                // exercises first use.
                prop.set(null, null);
                // The latch holds all eight tasks until countDown, so their lookups overlap.
                CountDownLatch start = new CountDownLatch(1);
                List<Future<String>> routes = new ArrayList<>();
                for (int thread = 0; thread < 8; thread++) {
                    routes.add(pool.submit(() -> {
                        start.await();
                        return RouteUtils.getRouteTargetClassName("route.local.lda");
                    }));
                }
                start.countDown();
                for (Future<String> route : routes) {
                    // get rethrows any exception from a task, which fails the test.
                    assertEquals("LDACluster", route.get());
                }
            }
        } finally {
            pool.shutdown();
        }
    }
}

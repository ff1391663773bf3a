/*
 * Base for the job tests that drives MarketplaceClient in the same JVM, with captured standard
 * output and error, against a local test server. startStandIn starts that server once for all test
 * classes and points both marketplace server properties at it. run swaps the process-wide output
 * streams for the length of one action and returns the exit code with both texts, which rows and
 * append help the tests pick apart.
 */
package com.galdalin.marketplace.cli.jobs;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.standin.MarketplaceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.swift.common.cli.Base;

/**
 * Runs actions through MarketplaceClient.doWork, as main does, against the stand-in server started once on a free port.
 */
abstract class ClientTestBase {

    /**
     * Static, so the server is started only once even though BeforeAll runs again for each test
     * class.
     */
    static boolean started;

    /**
     * Exit code and the full text written to standard output and standard error by one action.
     */
    record Result(int code, String out, String err) {
    }

    @BeforeAll
    static void startStandIn() throws IOException {
        if (!started) {
            // Port 0 lets the system pick a free port, and the actual port is read back from the
            // bound address.
            String url = "http://localhost:" + MarketplaceStandIn.start(0, "stubs/marketplace-standin.json").getAddress().getPort();
            System.setProperty("marketplace.server", url);
            System.setProperty("marketplace.search.server", url);
            started = true;
        }
    }

    /**
     * Both streams are restored in the finally block, even when doWork throws, so later tests and
     * test output are not left captured.
     */
    static Result run(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            // Autoflushing streams ensure that all output is in the byte buffers before they are
            // read.
            int code = new MarketplaceClient(new Base()).doWork(args).value();
            return new Result(code, outBytes.toString(), errBytes.toString());
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    /** Runs an action with the stand-in's vendor user. */
    static Result runAsVendor(String... args) {
        return run(append(args, "--user", "vendoradmin", "--password", "secret"));
    }

    /**
     * Returns a new array of args followed by more, leaving args unchanged.
     */
    static String[] append(String[] args, String... more) {
        List<String> list = new ArrayList<>(Arrays.asList(args));
        list.addAll(Arrays.asList(more));
        return list.toArray(new String[0]);
    }

    /** The output lines after the message line. */
    static List<String> rows(Result result) {
        // The first line is the action's message line; splitting on any line break handles both
        // kinds of line ending.
        List<String> lines = Arrays.asList(result.out().split("\\R"));
        return lines.subList(1, lines.size());
    }
}

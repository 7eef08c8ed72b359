/*
 * Tests the Launcher end to end: apart from the console test, each test starts it as a child JVM
 * with the EAController class and a comma-separated argument string, and accepts its connection on
 * a loopback socket. A reader thread collects every framed message into a shared list. Meanwhile
 * the test thread writes one-letter commands and scans that list with await, passing along the
 * index of the previous match so that messages are checked in order. Report and result files are
 * read through the path that follows the LFILE or BFILE tag, and all() then requires the child to
 * exit with status 0.
 */
package galnetia.bpsim.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test starts the real Launcher in a child JVM and plays Enterprise Architect's part
public class LauncherTest {
    /**
     * The java binary of the JVM running the tests, so each child runs on the same Java
     * installation.
     */
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; longModel, the bad
     * file and the driver's folder live there.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    // Listens on 127.0.0.1, starts the Launcher, reads its messages in ServerThread's wire format, sends commands
    static class EA implements AutoCloseable {
        /**
         * Filled by the reader thread and read by the test thread, hence synchronized; it only
         * grows, so an index once below size() stays valid.
         */
        final List<String> m_messages = Collections.synchronizedList(new ArrayList<>());
        final Process m_process;
        final Socket m_socket;
        final DataOutputStream m_out;
        final Thread m_reader;

        EA(String classArgs) throws IOException {
            // Port 0 lets the system pick a free port, which is passed as the Launcher's last
            // argument; the listening socket closes after one accept, while the accepted socket
            // stays open.
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                // If the Launcher does not connect within 30 seconds, accept throws
                // SocketTimeoutException and the constructor fails.
                server.setSoTimeout(30000);
                // Relative paths such as target/classes resolve against the test's working
                // directory; inheritIO shows the child's output in the test console.
                m_process = new ProcessBuilder(JAVA, "-cp", "target/classes", "galnetia.bpsim.server.Launcher",
                        "galnetia.bpsim.lsim.EAController", classArgs, "127.0.0.1", String.valueOf(server.getLocalPort())).inheritIO().start();
                m_socket = server.accept();
            }
            m_out = new DataOutputStream(m_socket.getOutputStream());
            DataInputStream in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            // The loop ends only through an IOException, normally end of stream when the Launcher
            // or close() shuts the socket.
            m_reader = new Thread(() -> {
                try {
                    while (true) {
                        // The length counts its own 4 bytes plus two bytes per UTF-16 char: 14
                        // gives (14 - 4) / 2 = 5 chars.
                        char[] msg = new char[(in.readInt() - 4) / 2];
                        for (int n = 0; n < msg.length; n++) {
                            msg[n] = in.readChar();
                        }
                        m_messages.add(new String(msg));
                    }
                } catch (IOException e) {
                }
            });
            m_reader.start();
        }

        // Index of the first message at or after from that starts with prefix, waiting for it
        int await(String prefix, int from) throws InterruptedException {
            // Polls every 5 ms for up to 30 seconds; from keeps its place between polls, so
            // checked messages are not scanned again.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                for (; from < m_messages.size(); from++) {
                    if (m_messages.get(from).startsWith(prefix)) {
                        return from;
                    }
                }
            }
            // fail throws AssertionError, so the return below is never reached and only satisfies
            // the return type.
            fail("no message " + prefix);
            return -1;
        }

        // Sends a command; gives the number of messages that came before it
        int send(String cmd) throws IOException {
            // Taken before writing, so a reply that arrives at once still lies at or after the
            // returned index.
            int count = m_messages.size();
            // Commands are framed differently from messages: the int is the char count and does
            // not count itself, so "p" goes as 1 then two bytes, and "" goes as 0 alone.
            m_out.writeInt(cmd.length());
            m_out.writeChars(cmd);
            m_out.flush();
            return count;
        }

        // All messages, once the Launcher has exited
        List<String> all() throws InterruptedException {
            assertTrue(m_process.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, m_process.exitValue());
            // Joining the reader ensures that messages sent just before the socket closed are in
            // the list.
            m_reader.join(30000);
            return m_messages;
        }

        /**
         * substring(5) drops the five-letter tag, LFILE or BFILE, leaving the path of the written
         * file.
         */
        String file(int index) throws IOException {
            return Files.readString(Path.of(m_messages.get(index).substring(5)));
        }

        @Override
        public void close() throws IOException {
            // Kills the Launcher if a test left it running, for example after a failed await;
            // closing the socket then ends the reader.
            m_process.destroyForcibly();
            m_socket.close();
        }
    }

    // The sample model with Scenario1 running for years: tokens until stopped
    String longModel() throws IOException {
        File file = m_folder.newFile("long.bpmn");
        // String.replace changes every occurrence: each value="5" becomes 100000000 and each PT1H
        // becomes P1000D, 1000 days.
        Files.writeString(file.toPath(), Files.readString(Path.of("stubs/model.bpmn"))
                .replace("value=\"5\"", "value=\"100000000\"").replace("PT1H", "P1000D"));
        return file.getPath();
    }

    @Test(timeout = 120000)
    public void lsimRunStreamsTokensAndWritesReport() throws Exception {
        try (EA ea = new EA("LSIM,stubs/model.bpmn,0,0,40,0")) {
            int i = 0;
            // Each await starts at the previous match, so these must arrive in this order, with
            // other messages allowed between them; startsWith lets a prefix such as LFILE match
            // the full message.
            for (String msg : new String[] {"INFOM Loading BPMN Model - Succeeded.", "INFOM Simulation Started.", "TOKENEAID_Start",
                    "TOKENEAID_Check", "PROPV1,EAID_Check,cost,12.5", "TOKENEAID_Ship", "PROPV1,EAID_Ship,cost,12.5",
                    "TOKENEAID_End", "PROPV1,EAID_End,cost,12.5", "INFOM Simulation Finished.", "LFILE"}) {
                i = ea.await(msg, i);
            }
            // Scenario1 over 40 minutes: tokens made at 0, 10, 20, 30 and 40 pass Start at once, leave Check after
            // 15 minutes (at 15, 25, 35), leave Ship after 20 (at 35) and the End at once
            String report = ea.file(i);
            // The four lines are matched as one string, so they must be adjacent and in this
            // order.
            assertTrue(report, report.contains("<symbol name=\"EAID_Start\" entered=\"5\" left=\"5\"/>\n"
                    + "<symbol name=\"EAID_Check\" entered=\"5\" left=\"3\"/>\n<symbol name=\"EAID_Ship\" entered=\"3\" left=\"1\"/>\n"
                    + "<symbol name=\"EAID_End\" entered=\"1\" left=\"1\"/>"));
            // LFILE must be the last message before the Launcher exits.
            assertEquals(i + 1, ea.all().size());
        }
    }

    @Test(timeout = 120000)
    public void lsimPausesStepsResumesAndStops() throws Exception {
        try (EA ea = new EA("LSIM," + longModel() + ",100000,0,0,0")) {
            // a message at once on connecting, that the controller ignores, must not end the Launcher's reading
            ea.send("");
            ea.await("INFOM Simulation Started.", 0);
            // Both awaits search from the count before p, so the two pause messages may come in
            // either order.
            int at = ea.send("p");
            ea.await("PAUSE Simulation Paused.", at);
            ea.await("INFOM Simulation Paused.", at);
            // while paused only steps move tokens; of two events in a row at least one is not a token's leave
            at = ea.send("s");
            ea.await("STEP0 Simulation Moved 1 Step.", at);
            ea.send("s");
            // Searching from before the first step lets a TOKEN message caused by either step
            // count.
            ea.await("TOKEN", at);
            // send is evaluated first, so each await looks only at messages after that command.
            ea.await("RESUM Simulation Resumed.", ea.send("r"));
            ea.await("PAUSE Simulation Paused.", ea.send("p"));
            // STOP0 must follow q, and LFILE must follow STOP0; all() then demands exit status 0.
            ea.await("LFILE", ea.await("STOP0 Simulation Stopped.", ea.send("q")));
            ea.all();
        }
    }

    @Test(timeout = 120000)
    public void bpsimRunsEveryScenarioOrTheNamedOne() throws Exception {
        try (EA ea = new EA("BPSIM,stubs/model.bpmn,0,0,0,0")) {
            int i = 0;
            for (String msg : new String[] {"SFSST Simulation for Scenario 'Scenario1' Started.", "INFOM Replication 0 Started.",
                    "TOKENEAID_Start", "INFOM Replication 0 Completed.", "INFOM Replication 1 Started.", "INFOM Replication 1 Completed.",
                    "SFSCD Simulation for Scenario 'Scenario1' Completed.", "SFSST Simulation for Scenario 'Scenario2' Started.",
                    "INFOM Replication 2 Completed.", "SFSCD Simulation for Scenario 'Scenario2' Completed.", "BFILE"}) {
                i = ea.await(msg, i);
            }
            String results = ea.file(i);
            assertTrue(results, results.contains("<scenario name=\"Scenario1\">") && results.contains("<scenario name=\"Scenario2\">"));
            // split yields one more piece than there are occurrences of "<replication ", so this
            // counts the replication elements of both scenarios together.
            assertEquals(5, results.split("<replication ").length - 1);
            // Scenario1 runs for its Duration, one hour: the tokens made at 30 and 40 minutes are still in Ship
            assertTrue(results, results.contains("<symbol name=\"EAID_Ship\" entered=\"5\" left=\"3\"/>"));
        }
        // The extra last argument names the only scenario to run.
        try (EA ea = new EA("BPSIM,stubs/model.bpmn,0,0,0,0,Scenario2")) {
            ea.await("BFILE", ea.await("SFSCD Simulation for Scenario 'Scenario2' Completed.", 0));
            // All messages are joined, so no message may mention Scenario1.
            assertFalse(String.join("\n", ea.all()).contains("Scenario1"));
        }
    }

    @Test(timeout = 120000)
    public void bpsimWarnsOnPauseAndStopsOnQuit() throws Exception {
        try (EA ea = new EA("BPSIM," + longModel() + ",0,0,0,0")) {
            ea.await("INFOM Replication 0 Started.", 0);
            ea.await("WARNI Can not pause/resume in Customized Simulation Mode.", ea.send("p"));
            ea.await("BFILE", ea.await("STOP0 Simulation Stopped.", ea.send("q")));
            // Whole messages are compared, so Scenario2 must never have started after the quit.
            assertFalse(ea.all().contains("SFSST Simulation for Scenario 'Scenario2' Started."));
        }
    }

    @Test(timeout = 120000)
    public void errorsAreReported() throws Exception {
        // These blocks only wait for error messages, and close() then kills the Launcher, so its
        // exit status is not checked.
        try (EA ea = new EA("LSIM,missing.bpmn,0,1,0,0")) {
            ea.await("ERROR Initialize Model Failed.", ea.await("ERROR Loading BPMN Model - BPMN File Not Found.", 0));
        }
        try (EA ea = new EA("BPSIM,missing.bpmn,0,1,0,0")) {
            ea.await("ERROR Fail to execute BPMN interchange model.", 0);
        }
        File bad = m_folder.newFile("bad.bpmn");
        Files.writeString(bad.toPath(), "not xml");
        try (EA ea = new EA("LSIM," + bad + ",0,1,0,0")) {
            ea.await("ERROR Loading BPMN Model - Parse Input File Failed.", 0);
        }
        try (EA ea = new EA("LSIM,stubs/model.bpmn,0,1,0,0,Nope")) {
            String error = ea.m_messages.get(ea.await("ERROR", 0));
            assertTrue(error, error.contains("Nope"));
        }
    }

    @Test(timeout = 120000)
    public void consoleDriverPrintsMessages() throws Exception {
        File dir = m_folder.newFolder();
        // On a Unix file system the backslashes are ordinary characters, so this is one file with
        // that literal name inside dir, which a program started in dir can open by that name.
        Files.copy(Path.of("stubs/model.bpmn"), dir.toPath().resolve("C:\\Temp\\111.xml"));
        // The class path is absolute because the driver runs in dir; redirectErrorStream merges
        // its error output into the stream read below.
        Process driver = new ProcessBuilder(JAVA, "-cp", new File("target/classes").getAbsolutePath(), "galnetia.bpsim.lsim.test1")
                .directory(dir).redirectErrorStream(true).start();
        // readAllBytes returns only at end of stream, once the driver has exited or closed its
        // output.
        String out = new String(driver.getInputStream().readAllBytes());
        // The report path is then taken from the text after LFILE, with trim removing the line
        // ending.
        assertTrue(out, out.contains("INFOM Simulation Finished.\n"));
        // Scenario1 over 8 hours: all 5 tokens pass through
        String report = Files.readString(Path.of(out.substring(out.indexOf("LFILE") + 5).trim()));
        assertTrue(report, report.contains("<symbol name=\"EAID_End\" entered=\"5\" left=\"5\"/>"));
    }
}

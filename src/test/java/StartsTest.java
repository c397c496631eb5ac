/*
 * Exercises two stand-alone entry points with no device or remote server: BarcodeReader reading a
 * line appended to a plain temporary file opened as its port, and BBUpdater's download routine
 * fetching a jar from a local HTTP server.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import solmerio.browser.Common.BarcodeReader;

/**
 * The stand-alone starts: a scan reaching BarcodeReader, and BBUpdater's download.
 */
public class StartsTest {

    @Test
    public void scanWrittenToThePortIsRead() throws Exception {
        // An ordinary temporary file is given as the port path, so the test needs no scanner.
        File port = File.createTempFile("scanner", ".port");
        port.deleteOnExit();
        BarcodeReader reader = new BarcodeReader(port.getPath());
        assertTrue(reader.isPortOK());
        // The writer appends after half a second, so read has to wait for data rather than return
        // at once on an empty file.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                    FileWriter w = new FileWriter(port, true);
                    w.write("SENS0001\r\n");
                    w.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The expected value has no carriage return or line feed, so the reader must drop the line
        // ending.
        assertEquals("SENS0001", reader.read());
        reader.close();
    }

    @Test
    public void updaterDownloadsTheJarAndReportsAFailure() throws Exception {
        final byte[] jar = "jar content".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Doubled slashes are folded, so the request matches whether or not the updater adds a
            // slash after a base URL that already ends in one.
            boolean found = exchange.getRequestURI().toString().replace("//", "/").equals("/distrib/solmerio.jar");
            // A response length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? jar.length : -1);
            if (found) {
                OutputStream out = exchange.getResponseBody();
                out.write(jar);
                out.close();
            }
            exchange.close();
        });
        server.start();
        File installDir = Files.createTempDirectory("install").toFile();
        // The jar is expected at lib/solmerio.jar under the install directory, so lib is created
        // beforehand.
        new File(installDir, "lib").mkdir();
        // BBUpdater sits in the default package and downloadFile is reached by reflection;
        // invoking with null means the method is static.
        Method download = Class.forName("BBUpdater").getDeclaredMethod("downloadFile", String.class);
        download.setAccessible(true);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("bbupdater.url", base);
            assertTrue((Boolean) download.invoke(null, installDir.getPath()));
            assertArrayEquals(jar, Files.readAllBytes(new File(installDir, "lib/solmerio.jar").toPath()));

            // The second base leads to a 404; the call must report false and leave the jar from
            // the first download unchanged.
            System.setProperty("bbupdater.url", base + "missing/");
            assertFalse((Boolean) download.invoke(null, installDir.getPath()));
            assertArrayEquals(jar, Files.readAllBytes(new File(installDir, "lib/solmerio.jar").toPath()));
        } finally {
            // Clearing the property and stopping the server happen even when an assertion fails,
            // so later tests see neither.
            System.clearProperty("bbupdater.url");
            server.stop(0);
        }
    }
}

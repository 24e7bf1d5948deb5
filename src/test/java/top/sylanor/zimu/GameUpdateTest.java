/*
 * Checks that an updateGame message downloads a zip from the given URL, unpacks it into the game
 * folder on external storage, and reports progress and success to the game. It also checks that
 * version -1 deletes that folder. A local HTTP server serves a zip built in memory, and the
 * written tree is removed after each test so runs don't see each other's files.
 */
package top.sylanor.zimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

public class GameUpdateTest extends AppTestBase {

    private static final File WRITTEN = new File("/mnt/sdcard/studyHanghang/http");
    private static final File GAME = new File(WRITTEN, "game.example");

    @After
    public void removeWhatWasWritten() throws IOException {
        if (WRITTEN.exists())
            try (Stream<Path> paths = Files.walk(WRITTEN.toPath())) {
                // Reverse order of the walked paths puts children before their folders, so each
                // folder is empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
    }

    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Names ending in / are folder entries and get no content; each file holds
                // "content of" plus its name, e.g. content of index.html.
                if (!entry.endsWith("/"))
                    zip.write(("content of " + entry).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void updateUnzipsIntoTheGameFolderAndMinusOneDeletesIt() throws Exception {
        // The ../escaped.txt entry climbs above the target folder; the test expects it not to be
        // written beside it.
        byte[] zip = zip("index.html", "res/", "res/level.json", "../escaped.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = start();
            send(activity, "updateGame|7|http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip");
            awaitAppThreads();
        } finally {
            server.stop(0);
        }
        List<String> sent = sent();
        // Earlier messages hold whatever progress came before; only the final two are fixed.
        assertEquals("updateGameProgress|100", sent.get(sent.size() - 2));
        assertEquals("updateGameScuccess|7", sent.get(sent.size() - 1));
        assertEquals("content of res/level.json", Files.readString(new File(GAME, "res/level.json").toPath()));
        assertTrue(new File(GAME, "index.html").isFile());
        assertFalse(new File(WRITTEN, "escaped.txt").exists());
        // The downloaded archive is gone once it is unpacked.
        assertFalse(new File(GAME, "game.zip").exists());

        // -1 in place of a version deletes the game folder; any text fills the URL part.
        send(start(), "updateGame|-1|x");
        assertFalse(GAME.exists());
    }
}

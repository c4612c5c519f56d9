/*
 * Stand-in for the book store server (http://store.example/store/...), which can't be had here.
 * It serves the plain files of stubs/store/files under /store/; a request for books/<name>.zip
 * gets the files of the folder books/<name>/ zipped on the fly, each at the zip's root. The app
 * reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort), so its URLs stay.
 *
 * On its own, from the project's folder: java stubs/store/java/store/StoreServer.java [port]
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {
    private static final File ROOT = new File("stubs/store/files");

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            File file = new File(ROOT, exchange.getRequestURI().getPath().substring("/store/".length()));
            File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
            int code = 200;
            byte[] body;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
                body = zip(folder);
            } else {
                code = 404;
                body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        int port = server.getAddress().getPort();
        System.out.println("Store stand-in on 127.0.0.1:" + port
                + "; give the app -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}

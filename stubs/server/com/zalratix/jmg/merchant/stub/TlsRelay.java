/*
 * The stand-in's https side: the JVM's https proxy setting (-Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=19088, the HTTP port + 1000) sends each https connection of the app here as a
 * CONNECT. The relay answers 200, speaks TLS as the server with the certificate in
 * stubs/server/stand-in.p12 (its SAN names merchant-api.example; the JVM trusts it through
 * -Djavax.net.ssl.trustStore) and passes the
 * decrypted bytes to the plain HTTP stand-in and its answers back. The keystore was made once with
 *
 *   keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 73000 \
 *     -dname CN=merchant-api.example -ext SAN=DNS:merchant-api.example \
 *     -storetype PKCS12 -keystore stubs/server/stand-in.p12 -storepass stand-in
 */
package com.zalratix.jmg.merchant.stub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

final class TlsRelay {

    static final String KEYSTORE = "stubs/server/stand-in.p12";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    /** One TLS context for every relay of the run, so the app's TLS sessions resume across tests. */
    private static SSLSocketFactory tls;

    private final ServerSocket listener = new ServerSocket();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final int target;

    /** Listens at port and relays each tunnel to the plain stand-in at target (both on loopback). */
    TlsRelay(int port, int target) throws IOException {
        synchronized (TlsRelay.class) {
            if (tls == null) {
                tls = serverTls();
            }
        }
        this.target = target;
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start(this::accept);
    }

    private static SSLSocketFactory serverTls() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
            managers.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's own TLS
            context.init(managers.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    void stop() {
        quietly(listener);
        open.forEach(TlsRelay::quietly);
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                open.add(client);
                start(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        Socket plain = null;
        try {
            String head = head(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.createSocket(client, null, true); // server mode
            open.add(secure);
            secure.startHandshake();
            plain = new Socket(InetAddress.getLoopbackAddress(), target);
            open.add(plain);
            Socket toServer = plain;
            start(() -> pump(toServer, secure));
            pump(secure, plain);
        } catch (IOException e) {
            // the app or the stand-in closed its side
        } finally {
            close(client);
            close(plain);
        }
    }

    /** The proxy request's head, read byte by byte so no TLS byte after it is taken. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            if (head.size() >= 4 && head.toString(ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(ISO_8859_1);
    }

    /** Copies from one side to the other until one closes, then closes both. */
    private void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(Socket socket) {
        if (socket != null) {
            open.remove(socket);
            quietly(socket);
        }
    }

    private static void quietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "stand-in tls relay");
        thread.setDaemon(true);
        thread.start();
    }
}

package bo.gob.ine.sice.eh2016;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/servidor.py) once per JVM on a free port and points the JVM's
 * HTTP at it as a proxy, so the app's URLs reach it unchanged. Its port is kept in a system property,
 * which every Robolectric sandbox of the JVM sees.
 */
public class Servidor {

    public static synchronized int iniciar() throws Exception {
        String puerto = System.getProperty("servidor.puerto");
        if (puerto == null) {
            int libre;
            try (ServerSocket socket = new ServerSocket(0)) {
                libre = socket.getLocalPort();
            }
            new File("target").mkdirs();
            final Process proceso = new ProcessBuilder("python3", "stubs/servidor.py", "--puerto", String.valueOf(libre))
                    .redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
            for (int intento = 0; ; intento++) {
                try (Socket socket = new Socket("127.0.0.1", libre)) {
                    break;
                } catch (Exception e) {
                    if (intento == 100 || !proceso.isAlive()) {
                        throw new IllegalStateException("El servidor sustituto no inició (target/servidor.log)");
                    }
                    Thread.sleep(100);
                }
            }
            puerto = String.valueOf(libre);
            System.setProperty("servidor.puerto", puerto);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", puerto);
        return Integer.parseInt(puerto);
    }
}

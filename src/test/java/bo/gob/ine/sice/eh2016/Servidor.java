package bo.gob.ine.sice.eh2016;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * Starts the server stand-in (stubs/servidor.py) once per JVM on a free port and points the JVM's
 * HTTPS at it as a proxy, trusting its certificate (stubs/servidor.pem), so the app's URLs reach it
 * unchanged; plain HTTP has no proxy, so it reaches no server. Its port is kept in a system
 * property, which every Robolectric sandbox of the JVM sees.
 */
public class Servidor {

    public static synchronized int iniciar() throws Exception {
        // System properties are shared by every sandbox in the JVM, so the process starts at most
        // once.
        String puerto = System.getProperty("servidor.puerto");
        if (puerto == null) {
            int libre;
            // Port 0 lets the OS choose a free port. The socket is closed so the process can bind
            // it.
            try (ServerSocket socket = new ServerSocket(0)) {
                libre = socket.getLocalPort();
            }
            new File("target").mkdirs();
            final Process proceso = new ProcessBuilder("python3", "stubs/servidor.py", "--puerto", String.valueOf(libre))
                    .redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
            // The process is killed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
            // The connection is retried up to 101 times, 100 ms apart, which is about 10 s. It
            // stops early if the process has died.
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
            KeyStore confianza = KeyStore.getInstance("PKCS12");
            // load(null, null) creates an empty store.
            confianza.load(null, null);
            try (FileInputStream pem = new FileInputStream("stubs/servidor.pem")) {
                confianza.setCertificateEntry("servidor", CertificateFactory.getInstance("X.509").generateCertificate(pem));
            }
            try (FileOutputStream archivo = new FileOutputStream("target/confianza.p12")) {
                confianza.store(archivo, "servidor".toCharArray());
            }
            // This replaces the default trust store, so from now on only this certificate is
            // trusted. JSSE reads these properties when the default SSL context is first built, so
            // they must be set before any HTTPS call.
            System.setProperty("javax.net.ssl.trustStore", "target/confianza.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "servidor");
        }
        // The JDK's default proxy selector sends every HTTPS request, whatever its host, to this
        // port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", puerto);
        return Integer.parseInt(puerto);
    }
}

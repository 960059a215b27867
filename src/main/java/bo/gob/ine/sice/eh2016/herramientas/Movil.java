/*
 * Static helpers over Android system services, reached through the application context from
 * MyApplication, so they work without an activity. The only shared state is the last location,
 * kept as "lat;lon" text. initGPS registers one listener on each enabled provider, and that
 * listener overwrites the text. getGPS returns "0.0;0.0" until the first fix arrives. The
 * Bluetooth MAC and IMEI getters return "" instead of throwing. copyFile reports failure through
 * its returned message, and zippea reports it by returning null.
 */
package bo.gob.ine.sice.eh2016.herramientas;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import bo.gob.ine.sice.eh2016.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Datos y servicios del dispositivo: identificación, GPS, red, fechas y archivos.
 */
public class Movil {
    /**
     * Written by the location listener and read by getGPS; latitude -16.5 and longitude -68.15 are
     * stored as "-16.5;-68.15".
     */
    private static String gps = "0.0;0.0";

    private static Context getContext() {
        return MyApplication.getContext();
    }

    public static String getMacBluetooth() {
        try {
            // getDefaultAdapter gives null on devices without Bluetooth, so the call throws and ""
            // is returned; a denied permission is caught the same way.
            String mac = BluetoothAdapter.getDefaultAdapter().getAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean esEmuladorNox() {
        // Looks for "nox" anywhere in model, manufacturer, hardware and product joined together,
        // ignoring case.
        return (Build.MODEL + Build.MANUFACTURER + Build.HARDWARE + Build.PRODUCT).toLowerCase().contains("nox");
    }

    public static String getGPS() {
        return gps;
    }

    public static boolean isActiveGps() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on, not only satellite GPS.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void initGPS() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                gps = location.getLatitude() + ";" + location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // getProviders(true) lists only the currently enabled providers, so a provider
            // switched on later gets no listener; each one is asked for updates every 10 000 ms
            // with no minimum distance.
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 10000L, 0f, listener);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static String dateExtractor(Long segundos) {
        if (segundos == null) {
            return "";
        }
        // The input is seconds since the epoch, scaled to milliseconds for Date and printed in the
        // device's time zone; for example, 0 is "01/01/1970 00:00:00" in UTC. A null input gives
        // "".
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(segundos * 1000L));
    }

    /**
     * Copia inputPath + inputFile a outputPath; devuelve "" o el mensaje del error.
     */
    public static String copyFile(String inputPath, String inputFile, String outputPath) {
        try {
            // Paths are joined by plain concatenation, so both need a trailing separator: ("/a/",
            // "b.db", "/c/") copies /a/b.db to /c/b.db.
            new File(outputPath).mkdirs();
            InputStream in = new FileInputStream(inputPath + inputFile);
            OutputStream out = new FileOutputStream(outputPath + inputFile);
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            in.close();
            out.close();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Crea dir + zipName con el archivo filePath; devuelve la ruta del zip, o null.
     */
    public static String zippea(String dir, String filePath, String zipName, String extra) {
        try {
            new File(dir).mkdirs();
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + zipName));
            File archivo = new File(filePath);
            // The entry is named with the file name only, so the zip holds that one file at its
            // root.
            zip.putNextEntry(new ZipEntry(archivo.getName()));
            InputStream in = new FileInputStream(archivo);
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                zip.write(buffer, 0, leidos);
            }
            in.close();
            zip.closeEntry();
            zip.close();
            // Returns the same concatenated path it wrote, so dir needs a trailing separator.
            return dir + zipName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static long getRamMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes as reported by ActivityManager.
        return info.totalMem;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long getters keep the product in long, so large partitions do not overflow; the
        // result is in bytes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getFreeInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks available to apps, which can be fewer than the free blocks.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String getImei() {
        try {
            // getDeviceId throws without phone-state permission, and the catch turns that and any
            // other failure into "".
            return ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Start screen that shows the app name and version, then either opens the main screen after a
 * short delay when a login is stored, or asks for credentials. Startup waits for permissions:
 * checkPermission and requestPermissions come from ActionBarActivityProcess, and the grant result
 * returns through request code 1. In the login dialog, three fixed user names start a database
 * download, a backup restore or device-info collection; any other name is authenticated by the
 * Autenticar task. The asynchronous tasks report back through the successMethod and errorMethod
 * fields, whose strings match public methods of this class, such as success, autenticarMessage and
 * finish. After a download, success refreshes rules in Flujo, Pregunta and Regla and then asks for
 * the login again.
 */
package bo.gob.ine.sice.eh2016;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Regla;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ActionBarActivityProcess {
    /**
     * Milliseconds, so the delay is 2 seconds.
     */
    private static final long SPLASH_SCREEN_DELAY = 2000;
    /**
     * Kept in fields so success2 can authenticate again after the asynchronous work ends.
     */
    private String userInput, passInput;
    /**
     * Set only when a login is already stored; ir_principal uses a null value to tell the two
     * cases apart.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        TextView txtSiceNombre = (TextView) findViewById(R.id.txt_sice_nombre_completo);
        // Inserts the text 6.2 into the sice_nombre_completo format string.
        txtSiceNombre.setText(String.format(this.getString(R.string.sice_nombre_completo), "6.2"));

        if (checkPermission()) {
            // Permission is granted
            inicializa();
        } else {
            requestPermissions();
        }
    }

    public void inicializa() {
        String login = Usuario.getLogin();
        if (login == null) {
            autenticarMessage();
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // java.util.Timer runs this on its own background thread, not on the UI
                    // thread.
                    irPrincipal();
                    finish();
                }
            };
            timer = new Timer();
            timer.schedule(task, SPLASH_SCREEN_DELAY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled, and it checks checkPermission again instead of
            // reading each entry of grantResults.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && checkPermission()) {
                    // Permission was granted
                    inicializa();
                } else {
                    // Permission denied
                    informationMessage("finish", "Sin permisos!", Html.fromHtml("Dirijase al Administrador de aplicaciones para otorgarle los permisos a la aplicación"), Parametros.FONT_OBS);
                }
                return;
            }
        }
    }

    /**
     * Gathers the Movil fields as HTML lines in a local StringBuilder; isFirst is not read.
     */
    public void showDeviceInformation(boolean isFirst) {
        Movil.getApiVersion();
        StringBuilder strDeviceInformation = new StringBuilder();
        strDeviceInformation.append("<b>ApiVersion:</b> " + Movil.getApiVersion()).append("<br>");
        strDeviceInformation.append("<b>Brand:</b> " + Movil.getBrand()).append("<br>");
        strDeviceInformation.append("<b>Model:</b> " + Movil.getModel()).append("<br>");
        strDeviceInformation.append("<b>Hardware:</b> " + Movil.getHardware()).append("<br>");
        strDeviceInformation.append("<b>RamMemory:</b> " + Movil.getRamMemory()).append("<br>");
        strDeviceInformation.append("<b>TotalInternalMemorySize1:</b> " + Movil.getTotalInternalMemorySize()).append("<br>");
        strDeviceInformation.append("<b>TotalInternalMemorySize2:</b> " + Movil.getFreeInternalMemorySize()).append("<br>");
        strDeviceInformation.append("<b>MacBluetooth:</b> " + Movil.getMacBluetooth()).append("<br>");
        strDeviceInformation.append("<b>getImei:</b> " + Movil.getImei()).append("<br>");
    }

    public void autenticarMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("LOGIN");

        final EditText user = new EditText(this);
        final EditText pass = new EditText(this);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        user.setHint("Usuario");
        user.setSingleLine();
        linearLayout.addView(user);

        pass.setHint("Contraseña");
        pass.setSingleLine();
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        linearLayout.addView(pass);

        alertDialog.setView(linearLayout);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The user name is trimmed but the password is kept exactly as typed.
                userInput = user.getText().toString().trim();
                passInput = pass.getText().toString();
                // Three fixed user names pick maintenance actions instead of authentication; every
                // other name goes to Autenticar.
                switch (userInput) {
                    case "ine":
                    try {

                        bloquearOrientacion();
                        successMethod = "success";
                        // The serie parameter sent is the Bluetooth MAC, with no VERSION
                        // parameter, unlike download().
                        new DownloadFile().execute(new URL("https://data-server.example/app_export/index.php/c_export?serie=" + Movil.getMacBluetooth()));

                    } catch (MalformedURLException e) {
                        errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                    }
                    break;
                    case "restore447": {
                        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        fileIntent.setType("file/*");
                        // The picked file returns in onActivityResult under request code 1.
                        startActivityForResult(fileIntent, 1);
                    }
                    break;
                    case "register447":
                        showDeviceInformation(false);
                        break;
                    default:
                        bloquearOrientacion();
                        errorMethod = "autenticarMessage";
                        // errorMethod points a failed login back to this dialog. When
                        // Movil.esEmuladorNox() is true, a fixed prefix string replaces the MAC as
                        // the third argument.
                        new Autenticar().execute(userInput, passInput, Movil.esEmuladorNox() ? "Nox_" : Movil.getMacBluetooth());
                }
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling the login closes the activity.
                finish();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }


    public void download() {
        // buttonPressed holds the label of the button pressed in the decision dialog; only Aceptar
        // starts the download, and any other label closes the activity.
        if (buttonPressed.equals("Aceptar")) {
            try {
                bloquearOrientacion();
                successMethod = "success";
                // On the emulator a fixed address replaces the Bluetooth MAC as the device serial.
                String serie = Movil.esEmuladorNox() ? "00:00:5E:00:53:00" : Movil.getMacBluetooth();
                new DownloadFile().execute(new URL("https://data-server.example/app_export/index.php/c_export?serie=" + serie + "&VERSION=6.2"));
            } catch (MalformedURLException e) {
                errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
            }
        } else {
            finish();
        }
    }

    /**
     * Runs after a download: updateRegla is called on Flujo, Pregunta and Regla in that order,
     * then the login dialog opens again.
     */
    public void success() {
        new Flujo().updateRegla();
        new Pregunta().updateRegla();
        new Regla().updateRegla();

        autenticarMessage();
    }

    public void success2() {
        new Flujo().updateRegla();
        new Pregunta().updateRegla();
        new Regla().updateRegla();
        // Besides the same rule refresh, it authenticates with the stored inputs; only the result
        // Ok opens the main screen.
        if (Usuario.autenticar(userInput, passInput).equals("Ok")) {
            irPrincipal();
            finish();
        } else {
            errorMessage("finish", "Error!", Html.fromHtml("Base desactualizada"));
        }
    }

    public void error() {
        finish();
    }

    public void abcd() {
        // download and error match public methods of this class.
        decisionMessage("download", "error", "No se encontraron datos", Html.fromHtml("¿Desea descargar la base de datos?<br/><br/><font color='#999999'><b>ID:</b> " + Movil.getMacBluetooth() + "</font>"));
    }


    public void ir_principal(View view) {
        // Only a saved login has a timer to skip; otherwise the login dialog stays.
        if (timer == null)
            return;
        // Cancelling stops the pending task so irPrincipal does not run twice; purge drops the
        // cancelled task from the timer's queue.
        timer.cancel();
        timer.purge();
        irPrincipal();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Any request code other than 1, or a cancelled pick, goes to the error branch; resultCode
        // is tested before dataIntent is read. Only a URI containing sice_ipc is restored; then
        // success shows the login and failure closes the activity.
        if (requestCode == 1 && resultCode == RESULT_OK && dataIntent.getDataString().contains("sice_ipc")) {
            successMethod = "autenticarMessage";
            errorMethod = "finish";
            new RestoreBackup().execute(dataIntent);
        } else {
            errorMessage("finish", "Error!", Html.fromHtml("Archivo denegado."));
        }
    }
}

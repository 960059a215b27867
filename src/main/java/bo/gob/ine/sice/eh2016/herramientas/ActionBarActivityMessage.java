/*
 * Base activity that builds the app's modal dialogs in code and reports the user's answer by
 * calling a method of the subclass by name. Each dialog is built inside runOnUiThread, so these
 * methods can be called from any thread. A button first stores its result in the shared fields id,
 * observation or buttonPressed, then calls invocar. invocar finds the named public no-argument
 * method on the runtime class and runs it, and that method reads the fields. A null method name
 * means the button only closes the dialog.
 */
package bo.gob.ine.sice.eh2016.herramientas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Diálogos de las pantallas. El método que se nombra en cada diálogo (un método público sin
 * argumentos de la actividad) se llama por su nombre al cerrarlo.
 */
public class ActionBarActivityMessage extends ActionBarActivity {
    /**
     * Key of the option chosen in selectionMessage; it keeps its last value until another
     * selection is accepted.
     */
    protected int id;
    /**
     * Text typed in observationMessage or numeroMessage, stored before the callback runs.
     */
    protected String observation = "";
    /**
     * Label of the last button pressed, "Aceptar" or "Cancelar", so one callback can tell which
     * button called it.
     */
    protected String buttonPressed = "";

    /**
     * Llama por su nombre a un método público sin argumentos de la actividad, en el hilo de la pantalla.
     */
    protected void invocar(final String method) {
        // A null name is how the dialogs ask for no callback.
        if (method == null) {
            return;
        }
        // Posting keeps the callback on the UI thread; when called from a button handler, which
        // already runs there, it executes at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getMethod sees only public methods, inherited ones included, on the runtime
                    // subclass; a private method or one with parameters ends in the
                    // NoSuchMethodException branch.
                    ActionBarActivityMessage.this.getClass().getMethod(method).invoke(ActionBarActivityMessage.this);
                } catch (NoSuchMethodException e) {
                    Log.e("SICE", "No existe el método " + method);
                } catch (InvocationTargetException e) {
                    // getCause gives the exception the called method threw itself, not the
                    // reflection wrapper.
                    Log.e("SICE", "Error en el método " + method, e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e("SICE", "Sin acceso al método " + method, e);
                }
            }
        });
    }

    /**
     * Colours the whole title with one span running from the first character to the last.
     */
    private CharSequence titulo(String title, int color) {
        SpannableString texto = new SpannableString(title);
        texto.setSpan(new ForegroundColorSpan(color), 0, texto.length(), 0);
        return texto;
    }

    /**
     * El mensaje en una vista desplazable, con el contenido que se agregue debajo.
     */
    private ScrollView contenido(Spanned message, float textSize, LinearLayout layout) {
        TextView texto = new TextView(this);
        texto.setText(message);
        texto.setTextSize(textSize);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels: 40 on each side and 20 on top.
        layout.setPadding(40, 20, 40, 0);
        // Index 0 puts the message above any view the caller already added, such as the radio
        // group or the text field.
        layout.addView(texto, 0);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        return scroll;
    }

    private void mostrarMensaje(final String method, final String title, final int color, final Spanned message, final float textSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted work may run after the activity has begun to close; the dialog is
                // then not shown, and its callback never runs.
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityMessage.this);
                builder.setTitle(titulo(title, color));
                builder.setView(contenido(message, textSize, new LinearLayout(ActionBarActivityMessage.this)));
                // Not cancelable: back or a tap outside cannot close it, so the dialog ends only
                // through its button.
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonPressed = "Aceptar";
                        invocar(method);
                    }
                });
                builder.create().show();
            }
        });
    }

    public void informationMessage(String method, String title, Spanned message, float textSize) {
        // Only this variant lets the caller choose the text size; its title colour comes from a
        // resource.
        mostrarMensaje(method, title, getResources().getColor(R.color.colorInfo), message, textSize);
    }

    public void errorMessage(String method, String title, Spanned message) {
        // Error and success dialogs differ only in their fixed title colour, and both use
        // Parametros.FONT_OBS.
        mostrarMensaje(method, title, Color.rgb(0xC6, 0x28, 0x28), message, Parametros.FONT_OBS);
    }

    public void exitoMessage(String method, String title, Spanned message) {
        mostrarMensaje(method, title, Color.rgb(0x2E, 0x7D, 0x32), message, Parametros.FONT_OBS);
    }

    /**
     * There is one callback per button, and either may be null; the title is left uncoloured.
     */
    public void decisionMessage(final String yesMethod, final String noMethod, final String title, final Spanned message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityMessage.this);
                builder.setTitle(title);
                builder.setView(contenido(message, Parametros.FONT_OBS, new LinearLayout(ActionBarActivityMessage.this)));
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonPressed = "Aceptar";
                        invocar(yesMethod);
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonPressed = "Cancelar";
                        invocar(noMethod);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Una opción de la lista; con "Aceptar" deja su llave en id y llama al método.
     */
    public void selectionMessage(final String method, final String title, final Spanned message, final Map<Integer, String> options, final int selectedKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // The keys are copied into a list so a radio button's position maps back to its
                // key; the map's iteration order sets the order shown.
                final ArrayList<Integer> llaves = new ArrayList<>(options.keySet());
                final RadioGroup grupo = new RadioGroup(ActionBarActivityMessage.this);
                for (int i = 0; i < llaves.size(); i++) {
                    RadioButton opcion = new RadioButton(ActionBarActivityMessage.this);
                    // Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is
                    // checked, so any id above 0 is a real choice.
                    opcion.setId(i + 1);
                    opcion.setText(options.get(llaves.get(i)));
                    opcion.setTextSize(Parametros.FONT_OBS);
                    grupo.addView(opcion);
                    // Comparing an Integer with an int unboxes it, so keys are compared by value.
                    // With options {5: A, 9: B} and selectedKey 9, B gets id 2 and starts checked.
                    if (llaves.get(i) == selectedKey) {
                        grupo.check(i + 1);
                    }
                }
                LinearLayout layout = new LinearLayout(ActionBarActivityMessage.this);
                layout.addView(grupo);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityMessage.this);
                builder.setTitle(title);
                builder.setView(contenido(message, Parametros.FONT_OBS, layout));
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int elegido = grupo.getCheckedRadioButtonId();
                        // With B still checked, elegido is 2 and id = llaves.get(1) = 9. When
                        // nothing is checked, as when selectedKey is not among the keys, id falls
                        // back to selectedKey.
                        id = elegido > 0 ? llaves.get(elegido - 1) : selectedKey;
                        buttonPressed = "Aceptar";
                        invocar(method);
                    }
                });
                // Cancel records the button but calls nothing, so id keeps its previous value.
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonPressed = "Cancelar";
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Un texto libre; con cualquiera de los dos botones deja el texto en observation y llama al método.
     */
    public void observationMessage(final String method, final String title, final Spanned message, final String initialText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final EditText texto = new EditText(ActionBarActivityMessage.this);
                // A null starting text shows an empty field.
                texto.setText(initialText == null ? "" : initialText);
                texto.setMinLines(3);
                texto.setTextSize(Parametros.FONT_OBS);
                LinearLayout layout = new LinearLayout(ActionBarActivityMessage.this);
                layout.addView(texto, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityMessage.this);
                builder.setTitle(title);
                builder.setView(contenido(message, Parametros.FONT_OBS, layout));
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        observation = texto.getText().toString();
                        buttonPressed = "Aceptar";
                        invocar(method);
                    }
                });
                // Unlike the other dialogs, Cancel here also saves the text and calls the same
                // method; the callback tells the two buttons apart by buttonPressed.
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        observation = texto.getText().toString();
                        buttonPressed = "Cancelar";
                        invocar(method);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Un número; con "Aceptar" y un número escrito lo deja en observation y llama al método.
     */
    public void numeroMessage(final String method, final Spanned message, final int initialValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final EditText texto = new EditText(ActionBarActivityMessage.this);
                // The field asks for a numeric keyboard.
                texto.setInputType(InputType.TYPE_CLASS_NUMBER);
                texto.setText(String.valueOf(initialValue));
                texto.setTextSize(Parametros.FONT_OBS);
                LinearLayout layout = new LinearLayout(ActionBarActivityMessage.this);
                layout.addView(texto, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityMessage.this);
                builder.setTitle("Número");
                builder.setView(contenido(message, Parametros.FONT_OBS, layout));
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // buttonPressed is set even when the field is empty. In that case the
                        // dialog closes without storing anything or calling the method, and
                        // observation keeps its old text.
                        buttonPressed = "Aceptar";
                        if (!texto.getText().toString().equals("")) {
                            observation = texto.getText().toString();
                            invocar(method);
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonPressed = "Cancelar";
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * A null colour leaves the toast text in its default colour; the toast uses LENGTH_LONG.
     */
    public void toastMessage(final String message, final Integer color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableString texto = new SpannableString(message);
                if (color != null) {
                    texto.setSpan(new ForegroundColorSpan(color), 0, texto.length(), 0);
                }
                Toast.makeText(ActionBarActivityMessage.this, texto, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the project name, the session login and the Bluetooth identifier from Movil, with no
     * callback when closed.
     */
    public void aboutMessage(String projectName) {
        informationMessage(null, "Acerca de", Html.fromHtml("<b>" + projectName + "</b><br>"
                + "<b>Versión:</b> 6.2<br>"
                + "<b>Usuario:</b> " + Usuario.getLogin() + "<br>"
                + "<b>ID:</b> " + Movil.getMacBluetooth()), Parametros.FONT_OBS);
    }
}

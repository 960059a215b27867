/*
 * Single-choice question shown as radio buttons, plus a specify field that appears only while the
 * checked option's code is listed in codigoEspecifique. The checked button's index in the group is
 * used as an index into the ids, codigos and textos lists. Button order must therefore match list
 * order.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Una opción de la lista: id_respuesta es la llave, codigo_respuesta el código y respuesta el texto
 * (o lo escrito en "especifique" para los códigos de codigoEspecifique, separados por coma).
 */
public class Cerrada extends PreguntaView {
    protected RadioGroup grupo;
    protected EditText txtEspecifique;
    private List<String> especifique;

    public Cerrada(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Integer, String> respuestas,
                   String codigoEspecifique, Integer codigoEspecial, String ayuda) {
        // Options must be parsed before botones runs, because botones creates one button per entry
        // already in textos.
        this(context, id, cod, pregunta, codigoEspecifique, codigoEspecial, ayuda);
        opciones(respuestas);
        botones();
    }

    protected Cerrada(Context context, int id, String cod, String pregunta, String codigoEspecifique,
                      Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, codigoEspecial, ayuda);
        // Codes are compared exactly against option codes, so the list must be written without
        // spaces, e.g. 3,7.
        especifique = codigoEspecifique == null ? new ArrayList<String>() : Arrays.asList(codigoEspecifique.split(","));
        grupo = new RadioGroup(context);
        addView(grupo);
        txtEspecifique = campo(new EditText(context), null);
        txtEspecifique.setHint("Especifique");
        txtEspecifique.setVisibility(GONE);
        addView(txtEspecifique);
        // Shows or hides the specify field on every selection change. Text typed into it is kept
        // while it is hidden.
        grupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                txtEspecifique.setVisibility(esEspecifique() ? VISIBLE : GONE);
            }
        });
    }

    /**
     * Un botón por cada opción leída.
     */
    protected void botones() {
        for (String texto : textos) {
            RadioButton boton = new RadioButton(getContext());
            boton.setText(texto);
            boton.setTextSize(Parametros.FONT_RESP);
            grupo.addView(boton);
        }
    }

    protected int seleccion() {
        // Turns the checked button id into its position in the group. With nothing checked this
        // yields -1, which every caller here treats as no answer.
        return grupo.indexOfChild(grupo.findViewById(grupo.getCheckedRadioButtonId()));
    }

    private boolean esEspecifique() {
        return seleccion() >= 0 && especifique.contains(codigos.get(seleccion()));
    }

    @Override
    protected long leerIdResp() {
        // No selection reports id 0.
        return seleccion() < 0 ? 0 : ids.get(seleccion());
    }

    @Override
    public void setIdResp(long value) {
        // An id that is not among the options leaves the group unchanged.
        int pos = ids.indexOf(value);
        if (pos >= 0) {
            ((RadioButton) grupo.getChildAt(pos)).setChecked(true);
        }
    }

    @Override
    protected String leerCodResp() {
        return seleccion() < 0 ? null : codigos.get(seleccion());
    }

    @Override
    protected String leerResp() {
        if (seleccion() < 0) {
            return null;
        }
        String texto = texto(txtEspecifique);
        // When the selected code needs specifying and text was typed, that text replaces the
        // option label. Otherwise the label itself is returned.
        return esEspecifique() && texto != null ? texto : textos.get(seleccion());
    }

    @Override
    protected void ponerResp(String value) {
        // Restores the typed text only when it differs from the option label. The option must
        // already be selected, through setIdResp, for esEspecifique to be true.
        if (esEspecifique() && !value.equals(textos.get(seleccion()))) {
            txtEspecifique.setText(value);
        }
    }
}

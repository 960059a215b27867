package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import bo.gob.ine.sice.eh2016.entidades.Catalogo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Descripción elegida de un catálogo; codigo_respuesta es su código (entre comillas si no es un
 * número sin ceros a la izquierda) y respuesta la descripción.
 */
public class Autocompletar extends Abierta {
    private Map<String, String> catalogo;

    /**
     * flag: la boleta siempre pasa false; no cambia nada.
     */
    public Autocompletar(Context context, int id, Integer idSeccion, String cod, String pregunta, String catalogo,
                         Integer codigoEspecial, String ayuda, boolean flag) {
        // A null longitud means no length limit.
        super(context, id, cod, pregunta, null, codigoEspecial, ayuda, new AutoCompleteTextView(context));
        this.catalogo = Catalogo.getCatalogo(catalogo);
        AutoCompleteTextView campo = (AutoCompleteTextView) txtRespuesta;
        // Suggestions appear after one typed character.
        campo.setThreshold(1);
        campo.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(this.catalogo.values())));
    }

    @Override
    protected String leerCodResp() {
        String texto = leerResp();
        // If two codes share a description, the first in map order wins; text that matches no
        // description gives null, so free text is never saved as a code.
        for (Map.Entry<String, String> entry : catalogo.entrySet()) {
            if (texto != null && texto.equals(entry.getValue())) {
                // "07" is quoted so it is not read as an octal number; "7" stays a number.
                return entry.getKey().matches("0|[1-9][0-9]*") ? entry.getKey() : comillas(entry.getKey());
            }
        }
        return null;
    }
}

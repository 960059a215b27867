/*
 * Checks the font-size setting end to end: the default Mediano matches a question size of 20,
 * checking the button with id 3 in the dialog switches to Grande, and reopening the screen still
 * shows Grande, so the choice is kept.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioGroup;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    @Test
    public void elTamanoDeLetraElegidoSeGuardaYSeAplica() {
        ConfiguracionActivity activity = abrir(ConfiguracionActivity.class, null);
        assertTrue(texto(fila(activity, 1)).startsWith("Tamaño de letra: Mediano"));
        assertEquals(20f, Parametros.FONT_PREG, 0.01f);
        tocar(activity, 1);
        assertTrue(mensaje().contains("Pequeño\nMediano\nGrande"));
        campos(dialogo().getWindow().getDecorView(), RadioGroup.class).get(0).check(3);
        aceptar();
        assertTrue(texto(fila(activity, 1)).startsWith("Tamaño de letra: Grande"));
        // Grande scales both sizes by 1.15: 20 × 1.15 = 23 for questions and 16 × 1.15 for
        // observations.
        assertEquals(23f, Parametros.FONT_PREG, 0.01f);
        assertEquals(16f * 1.15f, Parametros.FONT_OBS, 0.01f);
        activity = abrir(ConfiguracionActivity.class, null);
        assertTrue(texto(fila(activity, 1)).startsWith("Tamaño de letra: Grande"));
        // A swipe on the same row must open no dialog, so the message stays empty.
        gesto(((ListView) activity.findViewById(R.id.list_view)).getChildAt(1), 300, 100, 0);
        assertEquals("", mensaje());
    }
}

/*
 * Exercises the database entities directly against the app database. Most tests load their tables
 * with DataBase.aplicar, whose text has a line starting with @ naming a table and its columns,
 * followed by pipe-separated rows. The tests cover correlative numbering, table replacement, the
 * question flow forward and back, postfix evaluation, answer validation, consistency rules,
 * concluding a form with pending child forms, and login.
 */
package bo.gob.ine.sice.eh2016.entidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntidadesTest {
    /**
     * Informant 1-1, the one cuestionario() loads and responder() answers for.
     */
    private final IdInformante id = new IdInformante(1, 1);

    /**
     * A00 es de la ventana inicial; A01 debe ser menor a 3 y estar entre 1 y 10; de A01 se salta a
     * A03 si vale 1; A03 concluye.
     */
    private static void cuestionario() throws Exception {
        // The flow rows send question 1 to 3 and question 3 to -2; question 4 has no flow row.
        DataBase.aplicar("@enc_pregunta|id_pregunta|id_proyecto|id_nivel|codigo_pregunta|mostrar_ventana|bucle|rpn|mensaje|minimo|maximo\n"
                + "9|1|1|A00|1|0||||\n1|1|1|A01|0|0|A01:3:<|Menor a 3|1|10\n2|1|1|A02|0|0||||\n3|1|1|A03|0|0||||\n4|1|1|A04|0|0||||\n"
                + "@enc_flujo|id_flujo|id_pregunta|id_pregunta_destino|orden|rpn\n1|1|3|1|A01:1:=\n2|3|-2|1|\n"
                + "@enc_informante|id_asignacion|correlativo|id_nivel|codigo\n1|1|1|1\n");
        new Flujo().updateRegla();
        new Pregunta().updateRegla();
    }

    /**
     * Guarda la respuesta del informante 1-1 en la fila 1; idLast 0 es un guardar() hacia adelante.
     */
    private static void responder(int idPregunta, String codigo, int idLast) {
        Encuesta encuesta = new Encuesta();
        // nuevo() starts a fresh record, so each call stores one answer row for that question.
        encuesta.nuevo();
        encuesta.set_id_encuesta(new IdEncuesta(1, 1, idPregunta, 1));
        encuesta.set_codigo_respuesta(codigo);
        encuesta.set_respuesta(codigo);
        if (idLast == 0) {
            encuesta.guardar();
        } else {
            encuesta.guardar(idLast);
        }
    }

    @Test
    public void guardarDaElSiguienteCorrelativo() {
        // Two saves with correlativo 0 on assignment 7 come back with 1 and then 2, so the given
        // correlativo is replaced by the next one.
        for (int i = 1; i <= 2; i++) {
            Informante informante = new Informante();
            informante.nuevo();
            informante.set_id_informante(new IdInformante(7, 0));
            informante.set_codigo("" + i);
            assertEquals(i, informante.guardar().correlativo);
        }
    }

    @Test
    public void aplicarReemplazaLasTablas() throws Exception {
        DataBase.aplicar("@cat_upm|id_upm|codigo\n1|A\n2|B\n");
        // The second load drops rows 1 and 2, so only UPM 3 remains and siguiente() finds no
        // further row.
        DataBase.aplicar("@cat_upm|id_upm|codigo\n3|C\n");
        Upm upm = new Upm();
        assertTrue(upm.abrir("1 = 1", null));
        assertEquals(3, (int) upm.get_id_upm());
        assertFalse(upm.siguiente());
    }

    @Test
    public void siguienteSigueElFlujo() throws Exception {
        cuestionario();
        Flujo flujo = new Flujo();
        // With nothing answered, the flow from 0 starts at question 1.
        assertEquals(1, flujo.siguiente(id, 0).idSiguiente);
        responder(1, "1", 0);
        // A01 = 1 meets the flow rule, so question 1 jumps to 3.
        assertEquals(3, flujo.siguiente(id, 1).idSiguiente);
        Entidad.conn.execSQL("UPDATE enc_encuesta SET codigo_respuesta = '2'");
        // With the stored answer changed to 2 the rule fails, and the next question is 2.
        assertEquals(2, flujo.siguiente(id, 1).idSiguiente);
        assertEquals(-2, flujo.siguiente(id, 3).idSiguiente);
        // Question 4 has no flow row and yields 0.
        assertEquals(0, flujo.siguiente(id, 4).idSiguiente);
    }

    @Test
    public void anteriorEsLaUltimaEnElCamino() throws Exception {
        cuestionario();
        Flujo flujo = new Flujo();
        // With no answers, the previous position is {0, 0}.
        assertArrayEquals(new int[]{0, 0}, flujo.anterior(id));
        responder(1, "2", 0);
        responder(2, "1", 0);
        responder(3, "1", -1);
        // After answering 1, 2 and 3, the last step on the path is question 2, row 1.
        assertArrayEquals(new int[]{2, 1}, flujo.anterior(id));
    }

    @Test
    public void evaluarLeeLasRespuestas() throws Exception {
        cuestionario();
        responder(1, "2", 0);
        responder(2, "'si'", 0);
        // Postfix, one token per pipe: with A01 = 2, 2 + 1 = 3 is true, A02 = 'si' is true, and
        // AND gives 1.
        assertEquals(1f, Encuesta.evaluar("A01|1|+|3|=|A02|'si'|=|AND", id, 1, null, null, null), 0);
        // A03 is passed in with value 4 and has no stored answer; 4 > 5 gives 0.
        assertEquals(0f, Encuesta.evaluar("A03|5|>", id, 1, "A03", "4", "4"), 0);
    }

    @Test
    public void isValidRevisaReglaYRango() throws Exception {
        cuestionario();
        Encuesta encuesta = new Encuesta();
        encuesta.nuevo();
        encuesta.set_id_encuesta(new IdEncuesta(1, 1, 1, 1));
        // 2 meets both the rule, less than 3, and the range 1 to 10.
        assertEquals("Ok", encuesta.isValid("A01", "2", "2", false));
        // 5 is in range but breaks the rule, so the rule's message is returned.
        assertEquals("Error:Menor a 3", encuesta.isValid("A01", "5", "5", false));
        // 0 passes the rule but lies below the minimum 1, which yields an alert rather than an
        // error.
        assertTrue(encuesta.isValid("A01", "0", "0", false).startsWith("Alert:"));
        assertEquals("Error:Debe responder la pregunta.", encuesta.isValid("A01", "", null, false));
    }

    @Test
    public void reglaReportaLaInconsistencia() throws Exception {
        cuestionario();
        // The rule returns its message when A01[1] > 1; ana, of project 1, logs in before the
        // summary is built.
        DataBase.aplicar("@seg_usuario|id_usuario|login|clave|id_proyecto\n5|ana|x|1\n"
                + "@enc_regla|id_regla|id_proyecto|regla\n1|1|A01[1] > 1 ? 'A01 excede' : null\n");
        Usuario.autenticar("ana", "x");
        responder(1, "2", 0);
        assertTrue(new Regla().resumen(id).toString().contains("A01 excede"));
    }

    @Test
    public void concluirEsperaALosProductos() throws Exception {
        // Informant 1-2 is a child of 1-1 with codigo 7, and the parent's concluir lists that
        // pending child's codigo.
        DataBase.aplicar("@enc_informante|id_asignacion|correlativo|id_asignacion_padre|correlativo_padre|id_nivel|codigo\n"
                + "1|1|||1|1\n1|2|1|1|2|7\n");
        Informante informante = new Informante();
        informante.abrir(id);
        assertEquals("Hay productos sin concluir: 7", informante.concluir("Z"));
        Entidad.conn.execSQL("UPDATE enc_informante SET apiestado = 'CONCLUIDO' WHERE correlativo = 2");
        // Once the child is CONCLUIDO, concluir returns an empty string and the reopened parent is
        // concluded.
        assertEquals("", informante.concluir("Z"));
        informante.abrir(id);
        assertEquals(Estado.CONCLUIDO, informante.get_apiestado());
    }

    @Test
    public void autenticarPideLaClave() throws Exception {
        DataBase.aplicar("@seg_usuario|id_usuario|login|clave\n5|ana|x\n");
        // A wrong password leaves no login set.
        assertFalse(Usuario.autenticar("ana", "y").equals("Ok"));
        assertNull(Usuario.getLogin());
        assertEquals("Ok", Usuario.autenticar("ana", "x"));
        assertEquals("ana", Usuario.getLogin());
    }
}

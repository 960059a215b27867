/*
 * Lists the informants of one assigned work area (UPM) and runs every action on them. Level 1
 * shows the establishments; level 2 shows the products of one establishment, given by idPadre.
 * onCreate reads the assignment, UPM, level and parent from the intent, fills the header panel,
 * then cargarListado loads rows into valores and one of two adapters; almost every edit ends by
 * calling cargarListado again. Actions that need a confirmation or a choice first keep the chosen
 * row in idTemp (or its position in orden) and open a dialog tagged with the name of the public
 * method here that carries the step on. Network work, and bulk copies of previous-period data, go
 * through DownloadHttpText, Upload and the AsyncTask classes at the end of the class.
 */
package bo.gob.ine.sice.eh2016;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.AdapterMove;
import bo.gob.ine.sice.eh2016.adaptadores.InformanteAdapter1;
import bo.gob.ine.sice.eh2016.adaptadores.InformanteAdapter2;
import bo.gob.ine.sice.eh2016.entidades.Asignacion;
import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.DataBaseReader;
import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.EncuestaAnterior;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.InformanteAnterior;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Proyecto;
import bo.gob.ine.sice.eh2016.entidades.RolPermiso;
import bo.gob.ine.sice.eh2016.entidades.Siguiente;
import bo.gob.ine.sice.eh2016.entidades.Upm;
import bo.gob.ine.sice.eh2016.entidades.UpmEnviada;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdapterEvents and AdapterMove, so the list adapters can report taps, long presses and
 * left/right moves back to this activity.
 */
public class InformanteActivity extends ActionBarActivityProcess implements AdapterEvents, AdapterMove {
	
	
	/**
	 * Search box; its text filters the active adapter as the user types, and reorder, fusion and
	 * pending-download actions refuse to run while it holds any text.
	 */
	private EditText edtFiltro;
	private ListView list;
	private TextView txtInformacion;
	/**
	 * Rows of the current list, as returned by Informante.obtenerListado; reorder actions index it
	 * by position, so positions must match the unfiltered list.
	 */
	private ArrayList<Map<String, Object>> valores = new ArrayList<>();
	private int idAsignacion;//ASIGNACION DE LA UPM
	/**
	 * idNivel is 1 for the establishment list and 2 for the product list; orden keeps the starting
	 * position chosen in ordenManual until mover reads it.
	 */
	private int idNivel, orden;
	/**
	 * Only one adapter is built per screen: adapter1 when idPadre has id_asignacion 0, otherwise
	 * adapter2; code that picks one by idNivel relies on these two tests agreeing.
	 */
	private InformanteAdapter1 adapter1;
	private InformanteAdapter2 adapter2;
	/**
	 * idPadre identifies the establishment whose products are listed, and is all zeros at level 1.
	 * idTemp carries the row picked in a menu from the action to the dialog callback that acts on
	 * it.
	 */
	private IdInformante idPadre, idTemp;
	/**
	 * Selected rows to send, built in the enviar action as id_asignacion,correlativo pairs joined
	 * by semicolons, for example 12,3;12,4.
	 */
	private String ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informante);
		list = (ListView) findViewById(R.id.list_view);
		// The extras must hold IdAsignacion, IdUpm, IdNivel and a two-element IdPadre array; a
		// missing IdPadre array reaches the IdInformante constructor as null.
		Bundle bundle = getIntent().getExtras();
		idAsignacion = bundle.getInt("IdAsignacion");//RECUPERAR ASIGNACION UPM 	
		idUpm = bundle.getInt("IdUpm");//RECUPERO ID DE LA UPM
		idNivel = bundle.getInt("IdNivel");// RECUPERO EL NIVEL DE LISTADO | 1 --- 2
		idPadre = new IdInformante(bundle.getIntArray("IdPadre"));// ARRAY DE DOS CAMPOS DE LA ASIGNACION Y VALOR DEL INFOR
		// Only levels 1 and 2 get a title; any other level keeps the default one.
		switch (idNivel) {
			case 1:
				getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_informante_nivel1));
				break;
			case 2:	
				getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_informante_nivel2));
				break;
		}

		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		// When the assignment reports no previous-period establishments, the user is offered the
		// previous-period load; the tag matches cargar_establecimientos_anteriores below.
		if (!Asignacion.tieneEstablecimientosAnteriores(idAsignacion)) {
			informationMessage("cargar_establecimientos_anteriores", "INFORMACIÓN", Html.fromHtml("Se detectaron establecimientos de un periodo anterior."), Parametros.FONT_OBS);
		}
		
		txtInformacion = (TextView) findViewById(R.id.action_informacion);
		txtInformacion.setTextSize(Parametros.FONT_LIST_SMALL);
		txtInformacion.bringToFront();
		edtFiltro = (EditText) findViewById(R.id.edt_filtro);
		// Filtering is delegated to whichever adapter the level uses, so it works on the rows
		// already loaded and does not query the database again.
		edtFiltro.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (idNivel == 1)
				    adapter1.getFilter().filter(edtFiltro.getText());
				else
					adapter2.getFilter().filter(edtFiltro.getText());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The header is built as HTML and then passed through Html.fromHtml, which is how the bold
		// labels and line breaks reach the TextView.
		StringBuilder finalText = new StringBuilder();
		if (idNivel == 1) { //ESTABLECIMIENTOS
			// For level 1 the header shows the UPM code, workload, name and the counts of
			// elaborated and concluded forms from Upm.obtenerDetallesUpm.
			Map<String, Object> value = Upm.obtenerDetallesUpm(Usuario.getProyecto(), Usuario.getUsuario(), idUpm);
			finalText.append("<b>CARGA DE TRABAJO </b><br>");
			finalText.append("<b>CODIGO: </b>").append(value.get("codigo")).append(" (CARGA: ").append(value.get("carga")).append(")").append("<br>");
			finalText.append("<b>NOMBRE: </b>").append(value.get("nombre")).append("<br>");
			finalText.append("<b>ELABORADAS: </b>").append(value.get("qBoletasElaboradas")).append("<br>");
			finalText.append("<b>CONCLUIDAS: </b>").append(value.get("qBoletasConcluidas"));
		} 		
		else if (idNivel == 2) { // PRODUCTOS
            finalText.append("<b>ESTABLECIMIENTO </b><br>");
            // For level 2 each initial question of level 1 is paired by index with the parent's
            // answer, so the answer list must be at least as long as the question list.
            ArrayList<String> preguntasIniciales = Informante.getPreguntasIniciales(Usuario.getProyecto(), 1);
            ArrayList<String> respuestasIniciales = Informante.getRespuestasIniciales(idPadre, 1);
            int contador=0;
            for (String preg: preguntasIniciales){
               finalText.append("<b>"+preg+ "</b>: ").append(respuestasIniciales.get(contador++)).append("<br>");
            }	
           // Each pair ends with "<br>", so cutting four characters removes the break after the
           // last line; with no questions it removes the break after the title instead.
           finalText.delete(finalText.length() - 4, finalText.length());
       }
		
		
		txtInformacion.setText(Html.fromHtml(finalText.toString()));
		// The list is loaded after the header, and registerForContextMenu then makes a long press
		// on any row open the contextual menu built in onCreateContextMenu.
		cargarListado();// CARGAR ARRAY LIST
		invalidateOptionsMenu();
		registerForContextMenu(list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Starts from the full menu and hides items the level or the user's role does not allow;
		// the permission names are looked up through RolPermiso.tienePermiso.
		getMenuInflater().inflate(R.menu.menu_informante, menu);
		// At level 1 the summary item is always hidden, and download, add, delete, send and
		// receive each depend on their own permission.
		if (idNivel == 1) {
			MenuItem item = menu.findItem(R.id.action_resumen);
			item.setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "pendientes_nivel1"))
				(menu.findItem(R.id.action_descargar_informante)).setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "boleta"))
				(menu.findItem(R.id.action_add)).setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "borrar_boletas"))
				(menu.findItem(R.id.action_borrar)).setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "enviar"))
				(menu.findItem(R.id.action_enviar)).setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "recibir"))
				(menu.findItem(R.id.action_recibir)).setVisible(false);
		} else if (idNivel == 2) {
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "pendientes_nivel2"))//ACTION DESCARGA PRODUCTOS PENDIENTES
			   {  
			    MenuItem item = menu.findItem(R.id.action_descargar_informante);// RECUPERO EL ITEM DEL MENU ACTIONS Y OCULTO  PENDIENTES
			    item.setVisible(false);
			   }
			MenuItem item =menu.findItem(R.id.action_borrar); // RECUPERO EL ITEM DEL MENU ACTIONS Y OCULTO
			item.setVisible(false);
			(menu.findItem(R.id.action_enviar)).setVisible(false);// enviar ocultar
			(menu.findItem(R.id.action_recibir)).setVisible(false);//recibir oculta
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "boleta")) // sin permiso de boleta
				(menu.findItem(R.id.action_add)).setVisible(false);// NO PERMITIR ACTION ADD
		}
		// The action_menu item is hidden at every level.
		MenuItem item = menu.findItem(R.id.action_menu);
		item.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case handled here returns true; anything else is passed to the parent class's
		// handler.
		boolean resultado;
		switch (item.getItemId()) {
			case R.id.action_informacion:
				// Toggles the header panel; the icon shows which way the next tap will move it,
				// and invalidateOptionsMenu makes onPrepareOptionsMenu redraw it.
				if (txtInformacion.getVisibility() == View.VISIBLE) {
					txtInformacion.setVisibility(View.INVISIBLE);
					item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_down));
				} else {
					txtInformacion.setVisibility(View.VISIBLE);
					item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_up));
				}
				invalidateOptionsMenu();
				resultado = true;
				break;
			case R.id.action_resumen:
				resumen();
				resultado = true;
				break;
			case R.id.action_descargar_informante:
				// Downloading pending informants is refused while a filter is active.
				if (edtFiltro.getText().toString().equals(""))
				   informantes_pendientes_descarga_listado();
				else
					errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				
				resultado = true;
				break;
			case R.id.action_add:
				agregarInformante();
				resultado = true;
				break;
			case R.id.action_enviar:
				// Collects every row whose apiestado is SELECCIONADO into ids, then asks which
				// partner user gets them; with no selected row ids stays null.
				ids = null;
				for (Map<String, Object> valor: valores) {
					if (valor.get("apiestado").equals("SELECCIONADO")) {
						if (ids == null)
							ids = valor.get("id_asignacion") + "," + valor.get("correlativo");
						else
							ids+= ";" + valor.get("id_asignacion") + "," + valor.get("correlativo");
					}
				}
				
				selectionMessage("enviar", "Selección", Html.fromHtml("Usuario"), Usuario.partners(Usuario.getUsuario()), 0);
				resultado = true;
				break;
			case R.id.action_borrar:
				// Deleting forms is refused when the UPM has none, and also when UpmEnviada finds
				// a record for it, which the message describes as forms already sent.
				if (Informante.contarBoletas(idUpm) == 0) {
					informationMessage(null, "Información", Html.fromHtml("No hay boletas en esta UPM"), Parametros.FONT_OBS);
				} else {
					UpmEnviada upm = new UpmEnviada();
					if (upm.abrir(idUpm)) {
						errorMessage(null, "Error!", Html.fromHtml("Ya envió las boletas."));
					} else {
						// The confirmation is tagged borrar, which matches the borrar method below
						// that deletes every form of the UPM.
						decisionMessage("borrar", null, "Confirmar", Html.fromHtml("Se eliminarán las boletas"));
					}
					upm.free();
				}
				resultado = true;
				break;
			default:
				resultado = super.onOptionsItemSelected(item);
				break;
		}
		return resultado;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the header toggle icon in step with the panel's current visibility whenever the
		// menu is redrawn.
		MenuItem item = menu.findItem(R.id.action_informacion);
		if (txtInformacion.getVisibility() == View.VISIBLE) {
			item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_up));
		} else {
			item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_down));
		}
		return true;
	}
	
	/**
	 * Starts a new informant. At level 1 it first asks the code service for a new establishment
	 * code; at level 2 it opens the initial survey for a new product under idPadre, unless the
	 * parent is already CONCLUIDO.
	 */
	private void agregarInformante() {
		if (idNivel > 1) { //si es agregar un producto, chequeamos la boleta...
				Informante informante = new Informante();
				informante.abrir(idPadre);// recuperamos datos del padre por el IdInformante 
				if (informante.get_apiestado() == Estado.CONCLUIDO) {// si el establecimiento padre concluido
					// informante.get_apiestado() :es un dato de la tabla informante 
					errorMessage(null, "Error!", Html.fromHtml("La boleta fue concluída."));
					informante.free();
					return;
				}
			informante.free();
		}
		// The assignment is boxed into an Integer and opened through Asignacion so that an
		// assignment that cannot be opened stops the flow with an error.
		Integer id = idAsignacion; // id de asignacion de la carga de trabajo
		if (id == null) {
			errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
		} else {
			Asignacion asignacion = new Asignacion();
			if (asignacion.abrir(id)) {
				if (idNivel == 1) { //si es agregar un establecimiento...
					try {
						// The service address takes the user's serie and login as query
						// parameters; ObtenerCodigo opens the initial survey itself once a code
						// arrives, so nothing follows it here.
						new ObtenerCodigo().execute("https://claves.example:8084/serviceKey/getCodigo?serie="+Usuario.getSerie()+"&user="+Usuario.getLogin());
					} catch (Exception e) {
						errorMessage(null, "Error!", Html.fromHtml("No se pudo obtener codigo verifique conexión"));
					}
				} else if (idNivel == 2) { //si es agregar un producto...
					// Correlativo 0 and the code -1 are passed for a product not yet saved; finish
					// closes this list so the survey replaces it.
					irEncuestaInicial(new IdInformante(idAsignacion, 0), idNivel, idPadre, -1);
					finish();
				}
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se pudo abrir la asignación."));
			}
			asignacion.free();
		}
	}

    /**
     * Loads the list for the current level into valores and a fresh adapter, and every action that
     * changes data calls it again to redraw.
     */
    public void cargarListado() {  // VERIFICA SI SE TRATA DE NIVEL 1 O NIVEL MAYOR PARA CARGAR EL LISTADO
		Informante informante = new Informante(); // crear el objeto para cargar informantes
		// An idPadre with id_asignacion 0 means the top level: establishment codes are corrected
		// first, the level-1 list is loaded, and the scroll returns to the last row opened.
		if (idPadre.id_asignacion == 0) {
			Informante.corrigeCodigoEstablecimiento(idAsignacion, idUpm);
            valores = informante.obtenerListado(idAsignacion, idUpm, 1, idPadre); // obtener array
            adapter1 = new InformanteAdapter1(this, valores, idNivel); // llamar al adaptador para cargar la lista
            list.setAdapter(adapter1);		// carga listado cargar array list	
			list.setSelection(Parametros.ultimaPosicionListado);
        } else {
            valores = informante.obtenerListado(idAsignacion, idUpm, 2, idPadre);
            adapter2 = new InformanteAdapter2(this, valores);
            list.setAdapter(adapter2);
        }
		// At level 1 any duplicates reported by Informante.duplicados for this UPM are shown in a
		// red toast; a null result shows nothing.
		if(idNivel==1){
            String duplicados=Informante.duplicados(idUpm);
            if(duplicados!=null){
                toastMessage(duplicados, Color.RED);
            }
        }
    }
	
	/**
	 * First step of moving a product to another establishment: lists the user's UPM codes in a
	 * spinner and, on Aceptar, looks the chosen code up and opens the establishment picker for
	 * that UPM.
	 */
	public void cambiaEstablecimientoDialog() {
		AlertDialog.Builder dialogCarga = new AlertDialog.Builder(this);
		   dialogCarga.setTitle("ELIJA LA CARGA");
		   final Spinner upmSpinner = new Spinner(this);
		   ArrayList<String> spinnerArray = new ArrayList<String>();
		   Upm upm = new Upm();
		   ArrayList<Map<String,Object>> values= upm.obtenerListado(Usuario.getProyecto(),Usuario.getUsuario());
		   for (Map<String, Object> o : values) {
			   spinnerArray.add(o.get("codigo").toString());
           }
		   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				  this, android.R.layout.simple_spinner_dropdown_item, spinnerArray); 
		            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		   		 upmSpinner.setAdapter(spinnerArrayAdapter);
		   dialogCarga.setView(upmSpinner);
		     
		   dialogCarga.setCancelable(false);
		   
		   dialogCarga.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		     
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	  Upm upm = new Upm(); 
		    	  // The chosen code is placed in quotes inside the condition, so the UPM is
		    	  // matched by exact code text.
		    	  if(upm.abrir("codigo = '"+upmSpinner.getSelectedItem()+"'", null)){
		    		  generaDialogoEstablecimiento(upm.get_id_upm());
		    	  }else{
		    		  errorMessage(null, "Error!", Html.fromHtml("No se encontró la Carga."));
		    	  }
		    	  upm.free();
		     }
		   });
		   dialogCarga.setNegativeButton("Cancelar", null);
		   AlertDialog alert = dialogCarga.create();
		   alert.show();
	}
	
	/**
	 * Second step of the move: lists the establishments of the chosen UPM, and on Aceptar moves
	 * the product kept in idTemp under the chosen one via mueveProducto.
	 */
	public void generaDialogoEstablecimiento(int idUpm) {
	AlertDialog.Builder dialogCarga = new AlertDialog.Builder(this);
	   dialogCarga.setTitle("ELIJA EL ESTABLECIMIENTO");
	   final Spinner establecimientoSpinner = new Spinner(this);
	   ArrayList<String> spinnerArray = new ArrayList<String>();
	   Informante establecimiento = new Informante();
	   ArrayList<Map<String,Object>> values= establecimiento.obtenerRotulo(idUpm);
	   for (Map<String, Object> o : values) {
		   // Each entry starts with id_asignacion and correlativo joined by dashes, so the click
		   // handler can recover them, for example "12-7-|TIENDA - CALLE 5".
		   spinnerArray.add(o.get("id_asignacion").toString()+"-"+o.get("correlativo").toString()+"-|"+o.get("rotulo").toString()+" - "+o.get("direccion").toString());
       }
	   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
			  this, android.R.layout.simple_spinner_dropdown_item, spinnerArray); 
	            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	   		 establecimientoSpinner.setAdapter(spinnerArrayAdapter);
	   dialogCarga.setView(establecimientoSpinner);
	     
	   dialogCarga.setCancelable(false);
	   
	   dialogCarga.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
	     
	     public void onClick(DialogInterface dialog, int whichButton) {
	    	  Informante establecimiento = new Informante(); 
	    	  // Splitting "12-7-|TIENDA - CALLE 5" on "-" gives "12", "7" and the rest, so only
	    	  // the first two parts are used to find the establishment.
	    	  String[] splitId = establecimientoSpinner.getSelectedItem().toString().split("-");
	    	  if(establecimiento.abrir("id_asignacion = "+splitId[0]+" AND correlativo = "+splitId[1], null)){
	    		  mueveProducto(idUpm,establecimiento.get_id_informante(),idTemp);
	    	  }else{
	    		  errorMessage(null, "Error!", Html.fromHtml("No se encontró el establecimiento."));
	    	  }
	    	  establecimiento.free();
	     }
	   });
	   dialogCarga.setNegativeButton("Cancelar", null);
	   AlertDialog alertEstablecimiento = dialogCarga.create();
	   alertEstablecimiento.show();
	}
	
	/**
	 * Builds an upload holding only the product in idTemp: copies the database file to the backup
	 * folder, deletes every other informant and survey row from that copy, zips it and uploads it.
	 */
	public void consolidaInformante() {
		Format formatter = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
		String inputPath = new File(DataBase.getFilePathDB()).getParentFile().getPath() + "/";
		String inputFile = new File(DataBase.getFilePathDB()).getName();
		String retorno;
		retorno = Movil.copyFile(inputPath, inputFile, Parametros.DIR_BAK);
		// Copying reports success as an empty return string; any other text means the backup
		// failed and nothing else runs.
		if (retorno == "") { //backup hecho
			try {
				DataBaseReader dbr = new DataBaseReader(getApplicationContext(), Parametros.DIR_BAK + inputFile);
				SQLiteDatabase cr = dbr.getReadableDatabase();
				// execSQL ejecuta una sola sentencia, por eso se envian por separado
				String query = "DELETE FROM enc_informante WHERE (id_asignacion <> " + idTemp.id_asignacion + " OR correlativo <> " + idTemp.correlativo + ")";
				cr.execSQL(query);
				query = "DELETE FROM enc_encuesta WHERE (id_asignacion <> " + idTemp.id_asignacion + " OR correlativo <> " + idTemp.correlativo + ")";
				cr.execSQL(query);
				cr.close();
				dbr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The zip name joins the login, the current time as yyyyMMdd_HHmm and the product's
			// asignacion-correlativo, so uploads from the same user stay apart.
			String nombreZip = Movil.zippea(Parametros.DIR_BAK, Parametros.DIR_BAK + inputFile, Usuario.getLogin() + "_" + formatter.format(new Date()) + "_" + idTemp.id_asignacion + "-" + idTemp.correlativo + ".zip", "");
			try {
				bloquearOrientacion();
				// On success the upload leads to anula_pendiente, which marks the fused product
				// ANULADO in the working database.
				successMethod = "anula_pendiente";
				errorMethod = null;
				new Upload().execute(nombreZip, "https://servidor.example/sice_ipc/index.php/c_sqlite/zip_informante");
			} catch (Exception e) {
				errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
			}
		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
		}
	}
	
	/**
	 * Moves a product to another establishment by creating a copy under it and deleting the old
	 * one; the new product takes the next code after the establishment's highest and keeps the old
	 * description and previous-period links.
	 */
	public void mueveProducto(int idUpm,IdInformante idEstablecimiento,IdInformante idProducto) {
		 Informante productoAntiguo = new Informante();
		 if(productoAntiguo.abrir(idProducto)){
			 Informante productoNuevo = new Informante();
			   if (productoNuevo.nuevo()) { //nuevo informante...
				   // The new product's assignment is the current user's assignment for the target
				   // UPM, not this screen's idAsignacion, since the target may be in another UPM.
				   Integer id_asignacion = Asignacion.getAsignacion(idUpm, Usuario.getUsuario());
				   productoNuevo.set_id_informante(new IdInformante(id_asignacion, 0));
				   productoNuevo.set_id_informante_padre(idEstablecimiento);
				   productoNuevo.set_id_nivel(2);
				   productoNuevo.set_codigo("" + (Upm.getMaximoCodigo(idEstablecimiento) + 1));
				   productoNuevo.set_descripcion(productoAntiguo.get_descripcion());
				   productoNuevo.set_usucre(Usuario.getLogin());
				   productoNuevo.set_id_usuario(Usuario.getUsuario());
				   productoNuevo.set_id_informante_anterior(productoAntiguo.get_id_informante_anterior());
				   productoNuevo.set_codigo_anterior(productoAntiguo.get_codigo_anterior());
				   // The old product's parent is stored as the previous establishment, so the link
				   // to where it came from survives the move.
				   productoNuevo.set_id_establecimiento_anterior(productoAntiguo.get_id_informante_padre());
				   productoNuevo.set_id_upm(idUpm);
				   IdInformante idProductoNuevo=productoNuevo.guardar();
				   productoNuevo.free();
				   // The survey answers are moved to the new product's id before the old product
				   // is deleted, and product codes are then renumbered.
				   Encuesta.cambiaEncuestaProducto(productoAntiguo.get_id_informante(), idProductoNuevo);
				   Informante.eliminaProducto(productoAntiguo.get_id_informante());
				   Informante.updateCodigoProducto();
				   productoAntiguo.free();
				   cargarListado();				   
				   toastMessage("El producto fue movido satisfactoriamente",null);
		       }else{
		    	   errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el establecimiento."));
			   }
		 }else{
			 errorMessage(null, "Error!", Html.fromHtml("No se ha podido abrir el producto."));
		 }
		 productoAntiguo.free();
	}
	
	/**
	 * Reassigns the informant in idTemp to the user id picked in the selection dialog and rewrites
	 * its description to name the new owner.
	 */
	public void cambiar() { //reasigna el informante a otro usuario.
		Informante informante = new Informante();

		if (informante.abrir(idTemp)) {
			informante.editar();
			informante.set_id_usuario(id);
			// The description keeps its text up to the first " - ", then gets the new owner's
			// login and a VARON flag, SI when the stored DV_0003_3 answer's first element is "01",
			// else NO; for example "TIENDA - olduser - VARON: NO" can become "TIENDA - newuser -
			// VARON: SI".
			if(Encuesta.getRespuesta(informante.get_id_informante(), "DV_0003_3")[0].equals("01")){
				informante.set_descripcion(informante.get_descripcion().split(" - ")[0]+" - "+Usuario.getLogin(id)+" - VARON: SI");
			}else{
				informante.set_descripcion(informante.get_descripcion().split(" - ")[0]+" - "+Usuario.getLogin(id)+" - VARON: NO");

			}
			informante.guardar();
			
			cargarListado();
		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
		}
		informante.free();
	}
	

	/**
	 * Runs after a fused product is uploaded: marks the informant in idTemp ANULADO, clears idTemp
	 * and reloads the list.
	 */
	public void anula_pendiente() {

		Informante informante = new Informante();
		if (informante.abrir(idTemp)) {

			informante.editar();
			informante.set_apiestado(Estado.ANULADO);
			informante.guardar();
			informante.free();

		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se pudo encontrar el informante"));
		}
		idTemp=null;
		cargarListado();

	}	
	
	/**
	 * Marks the informant in idTemp ANULADO after the delete confirmation; the row stays in the
	 * database but with that state.
	 */
	public void descartar() {
		Informante informante = new Informante();
		if (informante.abrir(idTemp)) {
			informante.editar();
			informante.set_apiestado(Estado.ANULADO);
			informante.guardar();
			cargarListado();
		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
		}
	}
	
	/**
	 * Deletes every form of the current UPM after the confirmation shown by the delete action,
	 * then reloads the list.
	 */
	public void borrar() {
		Upm.borrarBoletas(idUpm);
		cargarListado();
	}
	
	/**
	 * Opens the summary of the parent establishment, but only if the last answered question of
	 * that parent can be opened as a Pregunta.
	 */
	private void resumen() {
		int idPregunta = Encuesta.ultima(idPadre);
		Pregunta preguntaEntity = new Pregunta();
		if (preguntaEntity.abrir(idPregunta)) {
			
			irResumen(idPadre, 0);
		    finish();
		}
		preguntaEntity.free();
	}
		

	
	/**
	 * Opens the initial survey of the informant in idTemp with its own level and parent; called
	 * after the unlock code is entered correctly.
	 */
	public void continuar() { //se llama desde el diálogo continuarConcluido.
		Informante informante = new Informante();
		if (informante.abrir(idTemp)) {
			irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_informante_padre(), -1);
			finish();
		} else {
			errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
		}
		informante.free();
	}
	

	/**
	 * Requests the list of pending informants for the user and level; when the text arrives,
	 * informante_pendiente_seleccion handles it.
	 */
	public void informantes_pendientes_descarga_listado() {
		try {
			finalMethod = "informante_pendiente_seleccion";
			bloquearOrientacion();
			new DownloadHttpText().execute("https://servidor.example/sice_ipc/index.php/c_export/reporte?vista_funcion=fn_reporte_movil_informante_pendiente" +
                                           "&usuario=" + Usuario.getLogin() +
                                           "&nivel=" + idNivel);
		} catch (Exception e) {
			errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
		}
	}

	/**
	 * Turns the downloaded report into a choice list. Each line is split on "|" into asignacion,
	 * correlativo and two label columns, and an empty report shows an error instead.
	 */
	public void informante_pendiente_seleccion() {
		try {
			Map<Integer, String> row = new LinkedHashMap<Integer, String>();
			if (!downloadedReport.equals("")) {
				String[] filas = downloadedReport.split("\n");
				int asignacion, correlativo;
				for (String fila: filas) {
					String[] columnas = fila.split("\\|");
					asignacion = Integer.parseInt(columnas[0]);
					correlativo = Integer.parseInt(columnas[1]);
					// la clave combina asignacion y correlativo
					row.put(asignacion * 10000 + correlativo, columnas[3] + " - " + (columnas[2]));
				}
				// The LinkedHashMap keeps the report's line order in the dialog; two lines with
				// the same key leave only the later label.
				selectionMessage("informante_pendiente_descarga", "Agregar pendientes", Html.fromHtml("Elija un producto"), row, 0);
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No hay productos pendientes"));
			}
		} catch (Exception e) {
			errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
		}
	}

	/**
	 * Unpacks the chosen key and requests that pending product's data: 120034 % 10000 gives
	 * correlativo 34, and (120034 - 34) / 10000 gives asignacion 12.
	 */
	public void informante_pendiente_descarga() {
		try {
			int asignacion, correlativo;
			correlativo = id % 10000;
			asignacion = (id - correlativo) / 10000;
			finalMethod = "informante_pendiente_insercion";
			bloquearOrientacion();
			new DownloadHttpText().execute("https://servidor.example/sice_ipc/index.php/c_export/reporte?vista_funcion=fn_reporte_movil_informante_pendiente_descarga" +
                                           "&usuario=" + Usuario.getLogin() +
                                           "&nivel=" + idNivel +
                                           "&asignacion=" + asignacion +
                                           "&correlativo=" + correlativo);
		} catch (Exception e) {
			errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
		}
	}

	/**
	 * Inserts a downloaded pending product under idPadre. The first report line describes the
	 * product itself and each later line is one answer for it, read by fixed column positions.
	 */
	public void informante_pendiente_insercion() {
		int contador = 0;
		IdInformante idProductoNuevo = null;
		try {
			if (!downloadedReport.equals("")) {
				String[] filas = downloadedReport.split("\n");
				Informante establecimientoPadre = new Informante();
				if (establecimientoPadre.abrir(idPadre)) {
					for (String fila: filas) {
						String[] columnas = fila.split("\\|");
						// Only the first line creates the product; its new id is kept in
						// idProductoNuevo, which every later answer line needs.
						if (contador == 0) {
							Informante productoNuevo = new Informante();
							if (productoNuevo.nuevo()) { //nuevo informante...
								productoNuevo.set_id_informante(new IdInformante(idAsignacion, 0));
								productoNuevo.set_id_informante_padre(idPadre);
								productoNuevo.set_id_nivel(2);
								// The new product's code is one above the highest code under the
								// parent, and it takes the parent's establishment id rather than
								// one from the report.
								productoNuevo.set_codigo("" + (Upm.getMaximoCodigo(idPadre) + 1));
								productoNuevo.set_descripcion(columnas[10]);
								productoNuevo.set_usucre(Usuario.getLogin());
								productoNuevo.set_id_usuario(Usuario.getUsuario());
								productoNuevo.set_id_informante_anterior(new IdInformante(Integer.parseInt(columnas[17]), Integer.parseInt(columnas[18])));
								productoNuevo.set_id_establecimiento_anterior(new IdInformante(Integer.parseInt(columnas[2]), Integer.parseInt(columnas[3])));
								productoNuevo.set_id_establecimiento(establecimientoPadre.get_id_establecimiento());
								productoNuevo.set_id_descripcion(Integer.parseInt(columnas[22]));
								productoNuevo.set_id_upm(idUpm);
								idProductoNuevo = productoNuevo.guardar();
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No se logró crear el producto"));
							}
						} else {
							Encuesta respuestaNueva = new Encuesta();
							if (respuestaNueva.nuevo()) {
								// Each answer is keyed to the new product, with the question id
								// from column 2 and row 1, and its state is parsed from the text
								// in column 11.
								respuestaNueva.set_id_encuesta(new IdEncuesta(idProductoNuevo.id_asignacion, idProductoNuevo.correlativo, Integer.parseInt(columnas[2]), 1));
								respuestaNueva.set_id_respuesta(Integer.parseInt(columnas[4]));
								respuestaNueva.set_codigo_respuesta(columnas[5]);
								respuestaNueva.set_respuesta(columnas[6]);
								respuestaNueva.set_observacion(columnas[7]);
								respuestaNueva.set_id_last(Integer.parseInt(columnas[10]));
								respuestaNueva.set_apiestado(Estado.valueOf(columnas[11]));
								respuestaNueva.set_id_establecimiento(establecimientoPadre.get_id_establecimiento());
								respuestaNueva.set_id_descripcion(Integer.parseInt(columnas[17]));
								respuestaNueva.set_usucre(Usuario.getLogin());
								respuestaNueva.guardar();
							}
						}
						contador++;
					}
				} else {
					errorMessage(null, "Error!", Html.fromHtml("No se pudo abrir el establecimiento"));
				}
				establecimientoPadre.free();
				// Product codes are renumbered after the insert, and the closing message then
				// reloads the list through its cargarListado tag.
				Informante.updateCodigoProducto();
				informante_pendiente_insercion_finalizada();
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se logró descargar el producto"));
			}
		} catch (Exception e) {
			errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
		}
	}

	public void informante_pendiente_insercion_finalizada() {
		informationMessage("cargarListado", "Información", Html.fromHtml("El producto se agregó correctamente"), Parametros.FONT_OBS);
	}

	/**
	 * Asks for the project's unlock code before a CONCLUIDO informant can be reopened; a matching
	 * entry calls continuar, which reads idTemp.
	 */
	public void continuarConcluido() { //diálogo para pedir el código...
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Codigo");
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView textMensaje = new TextView(this);
		textMensaje.setText("El informante se encuentra CONCLUIDO. Introduzca código de acceso:");
		linearLayout.addView(textMensaje);
		final EditText cod = new EditText(this);
		cod.setSingleLine();
		linearLayout.addView(cod);
		alertDialog.setView(linearLayout);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int whichButton) {
				if (cod.getText().toString().equals(Proyecto.getCodigoDesbloqueo())) {
					continuar();
				} else {
					errorMessage(null, "Error!", Html.fromHtml("Código incorrecto."));
				}
			}
		});
		alertDialog.setNegativeButton("Cancelar", null);
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Opens the informant at the given position for editing, or offers to reassign it. At level 1,
	 * a user with reasignar either gets the user picker or, when the UPM was already sent, can
	 * edit only their own rows.
	 */
	public void editarEncabezado(int mPosition) { //mantenimiento del registro seleccionado.
		boolean flag = true;
		Map<String, Object> values = (Map<String, Object>) list.getAdapter().getItem(mPosition);
		// flag decides whether the normal edit path runs; it is cleared when the reassign branch
		// takes over.
		if (RolPermiso.tienePermiso(Usuario.getRol(), "reasignar") && idNivel == 1) { // si tiene permiso y es establecimiento
			flag = false;
			UpmEnviada upm = new UpmEnviada();
			if (upm.abrir(idUpm)) { // UPM ya enviada: solo el mismo usuario puede editar
				if ((Integer) values.get("id_usuario") == Usuario.getUsuario()) {
					flag =true;
				} else {
					errorMessage( null, "Error!", Html.fromHtml("La UPM ya fue enviada."));
				}
			} else { // si es una upm normal y la asigno a otro usuario
				// The row is kept in idTemp so cambiar knows which informant to reassign; the
				// current owner is passed as the dialog's starting choice.
				idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo")); // guarda el informante
				selectionMessage("cambiar", "Selección", Html.fromHtml("Usuario"), Usuario.partners(0), (Integer) values.get("id_usuario")); // mostrar dialogo de cambiar
			}
		}
		if (flag) {
			try {
				// Only the owner may edit. A CONCLUIDO informant needs the unlock code, while any
				// other opens its initial survey with its parent, or an all-zero parent when the
				// row has none.
				if ((Integer) values.get("id_usuario") == Usuario.getUsuario()) {
					Informante informante = new Informante();
					if (informante.abrir(new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo")))) {
						if (informante.get_apiestado() == Estado.CONCLUIDO) {
							idTemp = informante.get_id_informante();
							continuarConcluido();
						} else {
							Object id = values.get("id_asignacion_padre");
							IdInformante idPadre;
							if (id == null) {
								idPadre = new IdInformante(0, 0);
							} else {
								idPadre = new IdInformante((Integer) id, (Integer) values.get("correlativo_padre"));
							}
							irEncuestaInicial(new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo")), (Integer) values.get("id_nivel"), idPadre, -1);
							finish();
						}
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
					}
				} else { //no es del actual usuario...
					// For someone else's row the message names the owner, looked up by the row's
					// id_usuario.
					Usuario usuario = new Usuario();
					if (usuario.abrir((Integer) values.get("id_usuario"))) {
						errorMessage(null, "Error!",
								Html.fromHtml("Solo " +
										usuario.get_nombre() + " " +
										usuario.get_paterno() +
										" puede editar.")
						);
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se encontró el usuario."));
					}
					usuario.free();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(int mPosition) {
		try {
		Map<String, Object> values;
		if (idNivel == 1)
			values = (Map<String, Object>) adapter1.getItem(mPosition);
		else
			values = (Map<String, Object>) adapter2.getItem(mPosition);
		IdInformante idInformante = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
		int idPregunta = Encuesta.ultima(idInformante);
		Siguiente idSiguiente = new Flujo().siguiente(idInformante, idPregunta);
        if (idNivel == 1) {
            // The tapped position is saved so cargarListado can scroll back to it when this list
            // is shown again.
            Parametros.ultimaPosicionListado = mPosition;
			if (idSiguiente.idSiguiente > 0) {
				Pregunta pregunta = new Pregunta();
				if (pregunta.abrir(idSiguiente.idSiguiente)) {
					// A next question of level 1 in the user's own row opens that question;
					// otherwise the product list of this establishment opens one level down.
					if ((pregunta.get_id_nivel() == idNivel) && (Integer) values.get("id_usuario") == Usuario.getUsuario()) {
						irEncuesta(new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, idSiguiente.idSiguiente, idSiguiente.fila), idNivel);
						finish();
                    } else {
						irInformante(idAsignacion, Informante.getUpm(idInformante), idNivel + 1, idInformante);
                        finish();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
                }
                pregunta.free();
            } else {
				irResumen(idInformante, 0);
                finish();
            }
        } else {
			// At level 2 only the owner's ELABORADO products open directly; any other state or
			// owner goes through the unlock code with idTemp set.
			if (values.get("apiestado").toString().equals("ELABORADO") && (Integer) values.get("id_usuario") == Usuario.getUsuario()) {
				irEncuestaInicial(idInformante, 2, idPadre, -1);
                finish();
            } else {
				idTemp = idInformante;
				continuarConcluido();
            }
        }
		} catch (Exception exp){	
			exp.printStackTrace();
		}
	}

	@Override
	public void onLongItemClick(int mPosition) {
		// A long press opens the row's context menu, using the visible row view or one built by
		// the adapter.
		openContextMenu(getViewByPosition(mPosition, list));
	}


	@Override
	public void onBackPressed() {
		// From the product list, goes back to the list of the parent's level, taking the UPM from
		// the parent or, when that is null, looking it up from the parent's id.
		if (idNivel > 1) {
			Informante informante = new Informante();
			if (informante.abrir(idPadre)) {
				if (informante.get_id_upm() == null) {
					irInformante(idAsignacion, Informante.getUpm(informante.get_id_informante()), informante.get_id_nivel(), informante.get_id_informante_padre());
				} else {
					irInformante(idAsignacion, informante.get_id_upm(), informante.get_id_nivel(), informante.get_id_informante_padre());
				}
				finish();
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			}
			informante.free();
		} else {
			// From the establishment list the saved scroll position is reset before going to the
			// main screen.
			Parametros.ultimaPosicionListado = 0;
			irPrincipal();
			finish();
		}
	}

	@Override
	public void onLeft(int mPosition) { //MOVER ARRIBA.
		if (idNivel == 1) {
			int orden = Integer.valueOf(valores.get(mPosition).get("orden").toString());
			Informante informante = new Informante();
			// Both rows are found by orden among non-ANULADO level-1 rows of this UPM and
			// assignment, so the top row, having no orden - 1, only shows an error.
			if (informante.abrir("id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = " + idUpm + " AND orden = " + orden + " AND id_asignacion = " + idAsignacion,null)) { //obtengo el objeto informante 1.
				Informante informante2 = new Informante();
			 	if (informante2.abrir("id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = " + idUpm + " AND orden = " + (orden - 1) + " AND id_asignacion = " + idAsignacion,null)) { //obtengo el objeto informante 2.
					informante.editar();
					informante.set_orden(orden - 1);
					informante.guardar();
					informante2.editar();
					informante2.set_orden(orden);
					informante2.guardar();
					cargarListado();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
				informante2.free();
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			}
			informante.free();
		}
	}

	@Override
	public void onRight(int mPosition) { //MOVER ABAJO.
		if (idNivel == 1) {
			int orden = Integer.valueOf(valores.get(mPosition).get("orden").toString());
			Informante informante = new Informante();
			if (informante.abrir("id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = " + idUpm + " AND orden = " + orden + " AND id_asignacion = " + idAsignacion,null)) { //obtengo el objeto informante 1.
				Informante informante2 = new Informante();
			 	if (informante2.abrir("id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = " + idUpm + " AND orden = " + (orden + 1) + " AND id_asignacion = " + idAsignacion,null)) { //obtengo el objeto informante 2.
					informante.editar();
					informante.set_orden(orden + 1);
					informante.guardar();
					informante2.editar();
					informante2.set_orden(orden);
					informante2.guardar();
					cargarListado();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
				informante2.free();
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			}
			informante.free();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.menu_contextual_informante, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Map<String, Object> values = (Map<String, Object>) list.getAdapter().getItem(info.position);
		if (idNivel == 1) {
			menu.setHeaderTitle(Informante.getRotulo(new IdInformante(Integer.parseInt(values.get("id_asignacion").toString()),Integer.parseInt(values.get("correlativo").toString()))));
		} else {
			menu.setHeaderTitle(values.get("descripcion").toString());
		}
		// At level 1 move, consistency and both fusion items are hidden, and restore depends on
		// the restaurar_establecimiento permission.
		if (idNivel == 1) {
			MenuItem item = menu.findItem(R.id.action_mover_establecimiento);
			item.setVisible(false);
			(menu.findItem(R.id.action_consistencias)).setVisible(false);
			(menu.findItem(R.id.action_fusionar)).setVisible(false);// fusion de productos
			(menu.findItem(R.id.action_fusionar_concluido)).setVisible(false);// fusion de productos concluidos
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "restaurar_establecimiento"))//ACTION REPARA ESTABLECIMIENTO
			(menu.findItem(R.id.action_restaurar_establecimiento)).setVisible(false);
		}
		// At level 2 only actions on products remain, so editing, ordering, moving and restoring
		// establishments are hidden.
		if (idNivel == 2) {
			MenuItem item = menu.findItem(R.id.action_consistencias);
			item.setVisible(false);
			(menu.findItem(R.id.action_editar)).setVisible(false);
			(menu.findItem(R.id.action_orden_manual)).setVisible(false);
			(menu.findItem(R.id.action_mover_establecimiento)).setVisible(false);
			(menu.findItem(R.id.action_subir)).setVisible(false);
			(menu.findItem(R.id.action_bajar)).setVisible(false);
			(menu.findItem(R.id.action_restaurar_establecimiento)).setVisible(false);//ACTION REPARA ESTABLECIMIENTO
		}
		if (!RolPermiso.tienePermiso(Usuario.getRol(), "boleta"))
			(menu.findItem(R.id.action_eliminar)).setVisible(false);
		// The change item is hidden at every level.
		MenuItem item = menu.findItem(R.id.action_change);
		item.setVisible(false);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Map<String, Object> values;
		if (idNivel == 1)
			values = (Map<String, Object>) adapter1.getItem(info.position);
		else
			values = (Map<String, Object>) adapter2.getItem(info.position);
		boolean resultado;
		switch (item.getItemId()) {
			case R.id.action_subir:
				// Moves and manual ordering index valores directly by position, which only lines
				// up with the list shown when no filter narrows it, so they are refused while the
				// filter holds text.
				if (edtFiltro.getText().toString().equals("")) onLeft(info.position);
				else errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				resultado = true;
				break;
			case R.id.action_bajar:
				if (edtFiltro.getText().toString().equals("")) onRight(info.position); 
				else  errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				resultado = true;
				break;
			case R.id.action_orden_manual:
				if (edtFiltro.getText().toString().equals("")) ordenManual(info.position);
				else  errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				resultado = true;
				break;
			case R.id.action_editar:
				editarEncabezado(info.position);
				resultado = true;
				break;
			case R.id.action_mover_establecimiento:
				// Keeps the product in idTemp for the two-step move dialog, whose last step reads
				// it.
				idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
				cambiaEstablecimientoDialog();
				resultado = true;
				break;
			case R.id.action_fusionar:// accion fusion
				// Fusion of an ELABORADO product is confirmed here, while a CONCLUIDO one is sent
				// to the other fusion item; both lead to the fusiona method.
				if (edtFiltro.getText().toString().equals("")){
					if(values.get("apiestado").equals("CONCLUIDO")){
						errorMessage(null, "Error!", Html.fromHtml("No puede fusionar un producto concluido"));
					}else{
						idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
						decisionMessage("fusiona", null, "¿Fusionar?", Html.fromHtml("¿Desea fusionar el producto? Ya no lo tendrá en su listado"));
					}
				}else{
					errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				}
				resultado = true;
				break;
			case R.id.action_fusionar_concluido:// accion fusion
				// The concluded-fusion item refuses ELABORADO products and points to the plain
				// fusion item instead.
				if (edtFiltro.getText().toString().equals("")){
					if(values.get("apiestado").equals("ELABORADO")){
						errorMessage(null, "Error!", Html.fromHtml("Use la opción Fusionar el Producto"));
					}else{
						idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
						decisionMessage("fusiona", null, "¿Fusionar?", Html.fromHtml("¿Desea fusionar  producto CONCLUIDO? Ya no lo tendrá en su listado"));
					}
				}else{
					errorMessage(null, "Error!", Html.fromHtml("Quite el filtro del buscador"));
				}
				resultado = true;
				break;
			case R.id.action_consistencias:
				Informante informante = new Informante(); // creo variable de entidad informante
				// Opens the consistency screen for the pressed informant.
				idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo")); // id temporal del informante seleccionado
				if (informante.abrir(idTemp)) { // recuperar informante
					irConsistencia(informante.get_id_informante());
				} else {
					errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
				}
				resultado = true;
				break;
			case R.id.action_eliminar:
				idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
				// Deleting is allowed for informants not carried over from a previous period, and
				// for fusions even when they were; the confirmation leads to descartar.
				if (!Informante.esEstablecimientoAnterior(idTemp, idNivel)  || Informante.esFusion(idTemp, idNivel)) {
					decisionMessage("descartar", null, "Confirmar", Html.fromHtml("Se perdera la información."));//si no es de un periodo anterior
				} else { // si es de un periodo anterior no borrar
					String message;
					if (idNivel == 1)
						message = "El Establecimiento no puede ser eliminado."; //informante Anterior
					else
						message = "El Producto no puede ser eliminado.";
					errorMessage(null, "Error!", Html.fromHtml(message)); 
				}
				resultado = true;
				break;
			case R.id.action_detalles:
				StringBuilder message = new StringBuilder();
				// At level 1 the assignment ids are shown only to roles without the indices
				// permission; creation time comes from feccre parsed as a long.
				if (idNivel == 1) {
					if (!RolPermiso.tienePermiso(Usuario.getRol(), "indices")) {
						message.append("<b>ASIG-CORR: </b>"+values.get("id_asignacion")+"-"+values.get("correlativo")+"<br>");
						message.append("<b>ASIG-CORR ANTERIOR: </b>"+values.get("id_asignacion_anterior")+"-"+values.get("correlativo_anterior")+"<br>");
					}
					message.append("<b>FOLIO: </b>"+values.get("codigo")+"<br>");
					message.append("<b>DESC: </b>"+values.get("descripcion")+"<br>");
					message.append("<b>ID_UPM: </b>"+values.get("id_upm")+"<br>");
					message.append("<b>LATITUD: </b>"+values.get("latitud")+"<br>");
					message.append("<b>LONGITUD: </b>"+values.get("longitud")+"<br>");
					message.append("<b>ESTADO: </b>"+values.get("apiestado")+"<br>");
					message.append("<b>CREACION: </b>"+values.get("usucre")+" - "+Movil.dateExtractor(Long.parseLong(values.get("feccre").toString()))+"<br>");
					message.append("<b>ORDEN: </b>"+values.get("orden")+"<br>");
					message.append("<b>id_e: </b>"+values.get("id_establecimiento")+"<br>");
					message.append("<b>id_d: </b>"+values.get("id_descripcion")+"<br>");
				} else {
					message.append("<b>ASIG-CORR: </b>"+values.get("id_asignacion")+"-"+values.get("correlativo")+"<br>");
					message.append("<b>ASIG-CORR ANTERIOR: </b>"+values.get("id_asignacion_anterior")+"-"+values.get("correlativo_anterior")+"<br>");
					message.append("<b>DESC: </b>"+values.get("descripcion")+"<br>");
					message.append("<b>ID_UPM: </b>"+values.get("id_upm")+"<br>");
					message.append("<b>LATITUD: </b>"+values.get("latitud")+"<br>");
					message.append("<b>LONGITUD: </b>"+values.get("longitud")+"<br>");
					message.append("<b>ESTADO: </b>"+values.get("apiestado")+"<br>");
					message.append("<b>CREACION: </b>"+values.get("usucre")+" - "+Movil.dateExtractor(Long.parseLong(values.get("feccre").toString()))+"<br>");
					message.append("<b>id_e: </b>"+values.get("id_establecimiento")+"<br>");
					message.append("<b>id_d: </b>"+values.get("id_descripcion")+"<br>");
				}
				informationMessage(null, "Detalles", Html.fromHtml(message.toString()), Parametros.FONT_OBS);
				resultado = true;
				break;
			case R.id.action_restaurar_establecimiento:
				// Keeps the establishment in idTemp, then asks before rebuilding its data from the
				// previous period.
				idTemp = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo"));
				decisionMessage("repara_establecimiento", null, "¿Reparar?", Html.fromHtml("¿Desea reparar el establecimiento?"));
				resultado=true;
				break;
			default:
				resultado = false;
				break;
		}
		return resultado;
	}

	/**
	 * Confirmed fusion: builds and uploads the one-record database copy for the product in idTemp.
	 */
	public void fusiona() {   
		consolidaInformante();
	}
	
	/**
	 * Confirmed repair: rebuilds the establishment in idTemp from previous-period data in the
	 * background.
	 */
	public void  repara_establecimiento(){
		new ReparaEstablecimiento().execute();
	}
	
	/**
	 * Returns the row view for a position. Visible rows are reused from the ListView; others are
	 * built new by the adapter. With first visible 10 and 5 children the visible range is 10 to
	 * 14, so position 12 is child 2.
	 */
	public View getViewByPosition(int pos, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
	    // Check if the position is visible in current screen
	    if (pos < firstListItemPosition || pos > lastListItemPosition )
	    {
	        return listView.getAdapter().getView(pos, null, listView);
	    }
	    else
	    {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}
	

	/**
	 * Keeps the row's current orden for mover and asks for the target number.
	 */
	public void ordenManual(int mPosition) {
		orden = Integer.valueOf(valores.get(mPosition).get("orden").toString());
		numeroMessage("mover", Html.fromHtml("Orden:"), orden);
		
	}
	
	/**
	 * Moves the row whose orden was kept by ordenManual to the number typed in the dialog and
	 * shifts the rows between them by one. It walks a cursor sorted by orden cast to int, so the
	 * orders must run from 1 without gaps; non-numeric input makes parseInt throw.
	 */
	public void mover() {
		int ordenDestino = Integer.parseInt(observation);//campo  orden 
		// The target must be between 1 and the number of rows loaded, or nothing changes.
		if (ordenDestino > 0 && ordenDestino <= valores.size()) {
			// Moving up, for example from 5 to 2: the cursor skips to row 2, rows 2, 3 and 4
			// become 3, 4 and 5, and the cursor, now on row 5, sets it to 2.
			if (orden > ordenDestino) {  // saber si el orden del listado es mayor al destino indicado en el dialogo
				Informante informante = new Informante();
				if (informante.abrir("id_nivel = 1 AND id_upm = " + idUpm + " AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion, "CAST(orden AS Int)")) {
					int i = 1;
					while (i < ordenDestino) {
						informante.siguiente();
						i++;
					}
					while (i < orden) {
						if (informante.editar()) {
							informante.set_orden(i + 1);
							informante.guardar();
							informante.siguiente();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
							break;
						}
						i++;
					}
					if (informante.editar()) {
						informante.set_orden(ordenDestino);
						informante.guardar();
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
					}
					cargarListado();	
				} else {				
					errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
				}
				informante.free();				
			} else {
				// Moving down or in place, for example from 2 to 5: row 2 becomes 5, then rows 3,
				// 4 and 5 become 2, 3 and 4; with equal numbers the row just keeps its order.
				Informante informante = new Informante();
				if (informante.abrir("id_nivel = 1 AND id_upm = " + idUpm + " AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion, "CAST(orden AS Int)")) {
					int i = 1;
					while (i < orden) {
						informante.siguiente();
						i++;
					}
					if (informante.editar()) {
						informante.set_orden(ordenDestino);
						informante.guardar();
						informante.siguiente();
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
					}
					while (i < ordenDestino) {
						if (informante.editar()) {
							informante.set_orden(i);
							informante.guardar();
							informante.siguiente();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
							break;
						}
						i++;
					}
					cargarListado();
				} else {
					errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
				}
				informante.free();
			}
		} else {
			errorMessage(null, "Error!", Html.fromHtml("Fuera de rango."));
		}
		
	}

	/**
	 * Starts the background copy of previous-period establishments; its name matches the tag of
	 * the message shown from onCreate.
	 */
	public void cargar_establecimientos_anteriores() {
		new InsertaDatosAnteriores().execute();
	}
	

	 /**
	  * Copies the previous-period establishments of this UPM, with their answers and their
	  * products and product answers, into new records for the current period, then reloads the
	  * list.
	  */
	 public class InsertaDatosAnteriores extends AsyncTask<String, String, String> {
		 
	    ProgressDialog dialog;
	 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	        dialog = new ProgressDialog(InformanteActivity.this);
	        dialog.setMessage("Procesando...");
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setTitle(getString(R.string.app_name));
	        dialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	        try {
	        	IdInformante idInformante;
	        	// Previous establishments are read in orden order, so the new rows get orders 1,
	        	// 2, 3 and so on from contador in the same sequence.
	        	ArrayList<Map<String, Object>> informanteAnterior = new InformanteAnterior().obtenerListado("id_upm = " + idUpm + " AND id_nivel = 1", "orden"); // obtengo el listado de informanteAnterior de la UPM, nivel1,  orden
	        	Informante informante, informanteHijo; // objetos informante
	        	Encuesta encuesta, encuestaHijo;
	        	ArrayList<Map<String, Object>> encuestaAnterior, informanteHijoAnterior, encuestaHijoAnterior;
	        	IdInformante idInformanteNuevo, idInformanteHijoNuevo;
	           int contador = 0;
	           for(Map<String, Object> values: informanteAnterior) { // listado de informantes anteriores
	        		idInformante = new IdInformante((Integer) values.get("id_asignacion"), (Integer) values.get("correlativo")); // id del informante anterior
	        		Integer id_asignacion = idAsignacion;  // toma el idAsignacion de la actividad
	        		Integer correlativo = 0;   
	        		if (id_asignacion == null) {
	        			errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
	        		} else {
	        			// A previous row with correlativo 0 leads to the initial survey instead of
	        			// being copied.
	        			if (idInformante.correlativo == 0) {
							irEncuestaInicial(new IdInformante(id_asignacion, 0), idNivel, idPadre, -1);
		        			finish();
	        			} else { // prepara la carga para ingresar a la boleta
		        			informante = new Informante(); // agrego la entidad
		        			if (informante.nuevo()) { //nuevo informante en 0
			        			// New rows are created with correlativo 0 on the current
			        			// assignment; the id actually used is taken from what guardar
			        			// returns.
			        			informante.set_id_informante(new IdInformante(id_asignacion, correlativo)); // id asignacion y correlativo 0
			        			if (idPadre.correlativo > 0) {
									informante.set_id_informante_padre(idPadre);//si no esta vacio se añade el padre
			        			}
			        			informante.set_id_nivel(idNivel);//idNivel DE LA CLASE 
								String codigo;  // codigo del informante
								// Level 1 copies keep the previous code; other levels get code
								// 999.
								if (idNivel == 1) {
									codigo = (String) values.get("codigo");
								} else {
									codigo = "999";
								}
			        			informante.set_codigo(codigo);
			        			informante.set_descripcion((String) values.get("descripcion"));
			        			informante.set_usucre(Usuario.getLogin());
			        			informante.set_id_usuario(Usuario.getUsuario());
			        			informante.set_id_informante_anterior(idInformante);
			        			informante.set_codigo_anterior((String) values.get("codigo"));
			        			informante.set_id_upm(idUpm);
								informante.set_orden(++contador);
			        			informante.set_id_establecimiento((Integer) values.get("id_establecimiento"));
			        			informante.set_id_descripcion((Integer) values.get("id_descripcion"));
			        			if (idNivel == 1) {
			        				idInformanteNuevo = informante.guardar();
			        			} else {
			        				idInformanteNuevo = informante.guardar(idPadre);
			        			}
			        			// The previous answers are copied in id_last order, each reset to
			        			// ELABORADO and keyed to the new informant with row 1; question
			        			// 25404 is saved with guardar(-1) and the others with guardar().
			        			encuestaAnterior  = new EncuestaAnterior().obtenerListado("id_asignacion = " + values.get("id_asignacion") + " AND correlativo = " + values.get("correlativo"), "id_last");
			        			encuesta = new Encuesta(); // instancio la entidad Encuesta
	        					for(Map<String, Object> enc_encuesta: encuestaAnterior) {
	        						if (encuesta.nuevo()) {
			        					encuesta.set_id_encuesta(new IdEncuesta(idInformanteNuevo.id_asignacion, idInformanteNuevo.correlativo, (Integer) enc_encuesta.get("id_pregunta"), 1));
			        					encuesta.set_id_respuesta((Integer) enc_encuesta.get("id_respuesta"));
			        					encuesta.set_codigo_respuesta((String) enc_encuesta.get("codigo_respuesta"));
			        					encuesta.set_respuesta((String) enc_encuesta.get("respuesta"));
			        					encuesta.set_observacion((String) enc_encuesta.get("observacion"));
			        					encuesta.set_usucre(Usuario.getLogin());
			        					encuesta.set_apiestado(Estado.ELABORADO);
			        					encuesta.set_id_establecimiento((Integer) enc_encuesta.get("id_establecimiento"));
			        					encuesta.set_id_descripcion((Integer) enc_encuesta.get("id_descripcion"));
										if((Integer) enc_encuesta.get("id_pregunta") == 25404){
											encuesta.guardar(-1);
										}else{
											encuesta.guardar();
										}
			        				} else {
			        					errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
			        					break;
			        				}
		        				}
								// Products under each previous establishment are copied under the
								// new one, together with their answers, leaving out questions
								// 25362 and 25368.
								informanteHijoAnterior = new InformanteAnterior().obtenerListado("id_asignacion_padre = " + values.get("id_asignacion") + " AND correlativo_padre = " + values.get("correlativo"), "correlativo_padre");
			        				informanteHijo = new Informante();
			        				for(Map<String, Object> enc_informante_hijo: informanteHijoAnterior) {
			        					if (informanteHijo.nuevo()) {
											informanteHijo.set_id_informante(new IdInformante(id_asignacion, correlativo));
											informanteHijo.set_id_informante_padre(idInformanteNuevo);
											informanteHijo.set_id_nivel(2);
			        						informanteHijo.set_codigo((String) enc_informante_hijo.get("codigo"));
			        						informanteHijo.set_descripcion((String) enc_informante_hijo.get("descripcion"));
										informanteHijo.set_usucre(Usuario.getLogin());
			        						informanteHijo.set_id_usuario(Usuario.getUsuario());
			        						informanteHijo.set_id_informante_anterior(new IdInformante((Integer) enc_informante_hijo.get("id_asignacion"), (Integer) enc_informante_hijo.get("correlativo")));
			        						informanteHijo.set_codigo_anterior((String) enc_informante_hijo.get("codigo"));
			        						informanteHijo.set_id_upm(idUpm);
			        						informanteHijo.set_id_establecimiento((Integer) enc_informante_hijo.get("id_establecimiento"));
			        						informanteHijo.set_id_descripcion((Integer) enc_informante_hijo.get("id_descripcion"));
			        						idInformanteHijoNuevo = informanteHijo.guardar(idPadre);
				        					encuestaHijoAnterior = new EncuestaAnterior().obtenerListado("id_asignacion = " + enc_informante_hijo.get("id_asignacion") + " AND correlativo = " + enc_informante_hijo.get("correlativo") + " AND id_pregunta not in (25362,25368)", "id_last");
				        					encuestaHijo = new Encuesta(); // instancio la entidad Encuesta
				        					for(Map<String, Object> enc_encuesta_hijo: encuestaHijoAnterior) {

				        						if (encuestaHijo.nuevo()) {
				        							encuestaHijo.set_id_encuesta(new IdEncuesta(idInformanteHijoNuevo.id_asignacion, idInformanteHijoNuevo.correlativo, (Integer) enc_encuesta_hijo.get("id_pregunta"), 1));
				        							encuestaHijo.set_id_respuesta((Integer) enc_encuesta_hijo.get("id_respuesta"));
				        							encuestaHijo.set_codigo_respuesta((String) enc_encuesta_hijo.get("codigo_respuesta"));
				        							encuestaHijo.set_respuesta((String) enc_encuesta_hijo.get("respuesta"));
				        							encuestaHijo.set_observacion((String) enc_encuesta_hijo.get("observacion"));
				        							encuestaHijo.set_usucre(Usuario.getLogin());
				        							encuestaHijo.set_apiestado(Estado.ELABORADO);
				        							encuestaHijo.set_id_establecimiento((Integer) enc_encuesta_hijo.get("id_establecimiento"));
				        							encuestaHijo.set_id_descripcion((Integer) enc_encuesta_hijo.get("id_descripcion"));
				        							encuestaHijo.guardar();
				        						} else {
				        							errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
				        							break;
				        						}
				        					}				
			        					} else {
			        						errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el producto."));
			        						break;
			        					}
			        				}
			        			} else {
			        				errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
			        			}

			        		}
	        		}
	        	}
	           // Any exception ends the copy with its message, or its class text when the message
	           // is null, so onPostExecute shows it as an error.
	           return "Ok";
	        } catch (Exception e) {
	            return e.getMessage() == null ? e.toString() : e.getMessage();
	        }
	    }

	         @Override
	    protected void onPostExecute(String result) {
	        dialog.dismiss();  // cerrar dialogo
	        // Only a full run reloads the list and releases the screen orientation.
	        if (result.equals("Ok")) {
				cargarListado();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//habilitar rotación de pantalla.
	        } else {
	        	errorMessage(null, "ERROR!", Html.fromHtml(result));
	        }
	    }
	     }
	 
	   
	 /**
	  * Restores the establishment in idTemp: deletes its current data, then copies its
	  * previous-period answers and products back in through its id_informante_anterior link.
	  */
	 public class ReparaEstablecimiento extends AsyncTask<String, String, String> {
		 
		    ProgressDialog dialog;
		 
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        dialog = new ProgressDialog(InformanteActivity.this);
		        dialog.setMessage("Procesando...");
		        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        dialog.setTitle(getString(R.string.app_name));
		        dialog.show();
		        // eliminar los datos del informante
		        Informante.eliminaDatos(idTemp);
		    }
		 
		    @Override
		    protected String doInBackground(String... params) {
		    	
					Informante informante = new Informante(); // Instancio un nuevo informante
					informante.abrir(idTemp);    
					
					// Previous answers are copied in id_last order under the establishment's own
					// id with row 1 and state ELABORADO.
					ArrayList<Map<String, Object>> encuestaAnterior = new EncuestaAnterior().obtenerListado("id_asignacion = " + informante.get_id_informante_anterior().id_asignacion + " AND correlativo = " + informante.get_id_informante_anterior().correlativo, "id_last");
					Encuesta encuesta = new Encuesta();
					for(Map<String, Object> enc_encuesta: encuestaAnterior) {
						if (encuesta.nuevo()) {
							encuesta.set_id_encuesta(new IdEncuesta(idTemp.id_asignacion, idTemp.correlativo, (Integer) enc_encuesta.get("id_pregunta"), 1));
							encuesta.set_id_respuesta((Integer) enc_encuesta.get("id_respuesta"));
							encuesta.set_codigo_respuesta((String) enc_encuesta.get("codigo_respuesta"));
							encuesta.set_respuesta((String) enc_encuesta.get("respuesta"));
							encuesta.set_observacion((String) enc_encuesta.get("observacion"));
							encuesta.set_usucre(Usuario.getLogin());
							encuesta.set_apiestado(Estado.ELABORADO);
							encuesta.set_id_establecimiento((Integer) enc_encuesta.get("id_establecimiento"));
							encuesta.set_id_descripcion((Integer) enc_encuesta.get("id_descripcion"));
							encuesta.guardar();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
							break;
						}	
					}
					// Previous products are recreated under idTemp with new correlatives and their
					// answers, leaving out questions 25368 and 25362.
					ArrayList<Map<String, Object>> informanteHijoAnterior = new InformanteAnterior().obtenerListado("id_asignacion_padre = " + informante.get_id_informante_anterior().id_asignacion + " AND correlativo_padre = " + informante.get_id_informante_anterior().correlativo, "correlativo_padre");
					Informante informanteHijo = new Informante();
					for(Map<String, Object> enc_informante_hijo: informanteHijoAnterior) {
						if (informanteHijo.nuevo()) {
							informanteHijo.set_id_informante(new IdInformante(idTemp.id_asignacion, 0));
							informanteHijo.set_id_informante_padre(idTemp);
							informanteHijo.set_id_nivel(2);
							informanteHijo.set_codigo((String) enc_informante_hijo.get("codigo"));
							informanteHijo.set_descripcion((String) enc_informante_hijo.get("descripcion"));
							informanteHijo.set_usucre(Usuario.getLogin());
							informanteHijo.set_id_usuario(Usuario.getUsuario());
							informanteHijo.set_id_informante_anterior(new IdInformante((Integer) enc_informante_hijo.get("id_asignacion"), (Integer) enc_informante_hijo.get("correlativo")));
							informanteHijo.set_codigo_anterior((String) enc_informante_hijo.get("codigo"));
							informanteHijo.set_id_upm(idUpm);
							informanteHijo.set_id_establecimiento((Integer) enc_informante_hijo.get("id_establecimiento"));
							informanteHijo.set_id_descripcion((Integer) enc_informante_hijo.get("id_descripcion"));
							IdInformante idInformanteHijoNuevo = informanteHijo.guardar(idPadre);
							ArrayList<Map<String, Object>> encuestaHijoAnterior = new EncuestaAnterior().obtenerListado("id_asignacion = " + enc_informante_hijo.get("id_asignacion") + " AND correlativo = " + enc_informante_hijo.get("correlativo") + " AND id_pregunta not in (25368,25362)", "id_last");
							Encuesta encuestaHijo = new Encuesta(); // instancio la entidad Encuesta
							for(Map<String, Object> enc_encuesta_hijo: encuestaHijoAnterior) {

								if (encuestaHijo.nuevo()) {
									encuestaHijo.set_id_encuesta(new IdEncuesta(idInformanteHijoNuevo.id_asignacion, idInformanteHijoNuevo.correlativo, (Integer) enc_encuesta_hijo.get("id_pregunta"), 1));
									encuestaHijo.set_id_respuesta((Integer) enc_encuesta_hijo.get("id_respuesta"));
									encuestaHijo.set_codigo_respuesta((String) enc_encuesta_hijo.get("codigo_respuesta"));
									encuestaHijo.set_respuesta((String) enc_encuesta_hijo.get("respuesta"));
									encuestaHijo.set_observacion((String) enc_encuesta_hijo.get("observacion"));
									encuestaHijo.set_usucre(Usuario.getLogin());
									encuestaHijo.set_apiestado(Estado.ELABORADO);
									encuestaHijo.set_id_establecimiento((Integer) enc_encuesta_hijo.get("id_establecimiento"));
									encuestaHijo.set_id_descripcion((Integer) enc_encuesta_hijo.get("id_descripcion"));
									encuestaHijo.guardar();
								} else {
									errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
									break;
								}	
							}
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el producto."));
							break;
						}	
            
					}
						informante.free();
					// Returns Ok in every case, so onPostExecute always shows the success message,
					// which reloads the list through its cargarListado tag.
					return "Ok";
		    }

		         @Override
		    protected void onPostExecute(String result) {
		        dialog.dismiss();
		        if (result.equals("Ok")) {
					informationMessage("cargarListado", "INFORMACIÓN", Html.fromHtml("Se logró restaurar el establecimiento"), Parametros.FONT_OBS);		    
		        } else {
		        	errorMessage(null, "ERROR!", Html.fromHtml(result));
		        }
		    }
		     }
	 
		/**
		 * Asks the code service for a new establishment code and, when one arrives, opens the
		 * initial survey with it.
		 */
		public class ObtenerCodigo extends AsyncTask<String, String, String> {

			ProgressDialog dialog;
			private JSONObject reponse = null;
			URL url = null;
			HttpURLConnection connection = null;
			/**
			 * Stays -1 until a successful response fills it from the data field.
			 */
			long codEst=-1;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(InformanteActivity.this);
				dialog.setMessage("Solicitando Código...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle(getString(R.string.app_name));
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String retorno = "";
				try {
					// Sends a GET request and reads the whole body as one string; any JSON with
					// success true must carry a numeric data value.
					URL url = new URL(params[0]);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Content-Type", "application/json");
					String resp = readStream(connection.getInputStream());
					Log.v("CODIGO", resp);
					JSONObject jsonRespuesta = new JSONObject( resp );
					if(jsonRespuesta.getBoolean("success")){
						codEst= jsonRespuesta.getLong("data");
						retorno ="true";	
					}else{
						retorno = "false";
					}


				} catch (MalformedURLException e) {
					Log.v("error", "Url mal estructurado");
					retorno = "Url mal estructurado";
				} catch (IOException e) {
					Log.v("error", "No se pudo abrir connexion");
					retorno = "No se pudo abrir connexion";
				} catch (JSONException e) {
					Log.v("error", "json no está en formato");
					retorno = "json no está en formato";
				}
				return retorno;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d("RRRR", result);
				if(result.equals("true")){
					// The code received is passed to the initial survey for a new level-1
					// informant with correlativo 0.
					irEncuestaInicial(new IdInformante(idAsignacion, 0), idNivel, idPadre,codEst);
					finish();
				} else {
					errorMessage(null, "Error!", Html.fromHtml("No se pudo obtener codigo verifique conexión"));
				}
				dialog.dismiss();


			}

		}
		
		/**
		 * Reads the stream line by line and joins the lines with no separator, which is enough for
		 * the single JSON body parsed above; a read error returns whatever was read before it.
		 */
		private String readStream(InputStream in) {
			BufferedReader reader = null;
			StringBuffer response = new StringBuffer();
			try {
				reader = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			} catch (IOException e) {   
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return response.toString();
		}
}

CREATE TABLE seg_proyecto (
  id_proyecto INTEGER PRIMARY KEY, nombre TEXT, codigo_desbloqueo TEXT
);
CREATE TABLE seg_usuario (
  id_usuario INTEGER PRIMARY KEY, login TEXT, clave TEXT, nombre TEXT, paterno TEXT, materno TEXT,
  id_rol INTEGER, id_proyecto INTEGER, serie TEXT, apiestado TEXT
);
CREATE TABLE seg_rolpermiso (
  id_rol INTEGER, permiso TEXT
);
CREATE TABLE cat_upm (
  id_upm INTEGER PRIMARY KEY, codigo TEXT, nombre TEXT, id_proyecto INTEGER
);
CREATE TABLE cat_upm_hijo (
  id_upm_hijo INTEGER PRIMARY KEY, id_upm INTEGER, codigo TEXT, descripcion TEXT
);
CREATE TABLE cat_upmenviada (
  id_upm INTEGER PRIMARY KEY
);
CREATE TABLE cat_catalogo (
  catalogo TEXT, codigo TEXT, descripcion TEXT
);
CREATE TABLE cat_tipo_obs (
  id_tipo_obs INTEGER PRIMARY KEY, cod_tipo TEXT, descripcion TEXT,
  apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER
);
CREATE TABLE ope_asignacion (
  id_asignacion INTEGER PRIMARY KEY, id_usuario INTEGER, id_upm INTEGER, gestion INTEGER, mes INTEGER,
  apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER,
  revisita INTEGER, pendiente INTEGER, id_asignacion_origen INTEGER, adelantada INTEGER,
  carga TEXT, activo INTEGER
);
CREATE TABLE enc_seccion (
  id_seccion INTEGER PRIMARY KEY, id_proyecto INTEGER, id_nivel INTEGER, codigo TEXT, seccion TEXT,
  abierta INTEGER
);
CREATE TABLE enc_pregunta (
  id_pregunta INTEGER PRIMARY KEY, id_proyecto INTEGER, id_nivel INTEGER, id_seccion INTEGER,
  codigo_pregunta TEXT, pregunta TEXT, ayuda TEXT, instruccion TEXT, id_tipo_pregunta INTEGER,
  minimo INTEGER, maximo INTEGER, catalogo TEXT, longitud INTEGER, bucle INTEGER, variable_bucle TEXT,
  codigo_especifique TEXT, mostrar_ventana INTEGER, variable TEXT, codigo_especial INTEGER,
  formula TEXT, rpn_formula TEXT, regla TEXT, rpn TEXT, mensaje TEXT, revision TEXT,
  apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER
);
CREATE TABLE enc_respuesta (
  id_respuesta INTEGER PRIMARY KEY, id_pregunta INTEGER, codigo TEXT, respuesta TEXT, factor REAL,
  apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER
);
CREATE TABLE enc_flujo (
  id_flujo INTEGER PRIMARY KEY, id_proyecto INTEGER, id_pregunta INTEGER, id_pregunta_destino INTEGER,
  orden INTEGER, regla TEXT, rpn TEXT
);
CREATE TABLE enc_regla (
  id_regla INTEGER PRIMARY KEY, id_proyecto INTEGER, regla TEXT
);
CREATE TABLE enc_informante (
  id_asignacion INTEGER NOT NULL, correlativo INTEGER NOT NULL,
  id_asignacion_padre INTEGER, correlativo_padre INTEGER, id_nivel INTEGER, id_upm INTEGER,
  id_usuario INTEGER, orden INTEGER, codigo TEXT, codigo_anterior TEXT, descripcion TEXT,
  latitud TEXT, longitud TEXT, apiestado TEXT NOT NULL DEFAULT 'ELABORADO', usucre TEXT,
  feccre INTEGER NOT NULL DEFAULT (strftime('%s','now')), usumod TEXT,
  id_asignacion_anterior INTEGER, correlativo_anterior INTEGER,
  id_asignacion_establecimiento_anterior INTEGER, correlativo_establecimiento_anterior INTEGER,
  id_establecimiento INTEGER, id_descripcion INTEGER, fecmod INTEGER,
  PRIMARY KEY (id_asignacion, correlativo)
);
CREATE TABLE enc_encuesta (
  id_asignacion INTEGER NOT NULL, correlativo INTEGER NOT NULL, id_pregunta INTEGER NOT NULL,
  fila INTEGER NOT NULL DEFAULT 1, id_respuesta INTEGER, codigo_respuesta TEXT, respuesta TEXT,
  observacion TEXT, latitud TEXT, longitud TEXT, id_last INTEGER,
  apiestado TEXT NOT NULL DEFAULT 'ELABORADO', usucre TEXT,
  feccre INTEGER NOT NULL DEFAULT (strftime('%s','now')), usumod TEXT, fecmod INTEGER,
  id_establecimiento INTEGER, id_descripcion INTEGER,
  PRIMARY KEY (id_asignacion, correlativo, id_pregunta, fila)
);
CREATE TABLE enc_informante_anterior (
  id_asignacion INTEGER, correlativo INTEGER, id_asignacion_padre INTEGER, correlativo_padre INTEGER,
  id_upm INTEGER, id_nivel INTEGER, orden INTEGER, codigo TEXT, descripcion TEXT,
  id_establecimiento INTEGER, id_descripcion INTEGER, id_informante INTEGER, id_usuario INTEGER,
  apiestado TEXT,
  PRIMARY KEY (id_asignacion, correlativo)
);
CREATE TABLE enc_encuesta_anterior (
  id_encuesta INTEGER, id_informante INTEGER, id_asignacion INTEGER, correlativo INTEGER,
  id_pregunta INTEGER, fila INTEGER, id_respuesta INTEGER, codigo_respuesta TEXT, respuesta TEXT,
  observacion TEXT, id_last INTEGER, id_establecimiento INTEGER, id_descripcion INTEGER
);
CREATE TABLE enc_observacion (
  id_observacion INTEGER PRIMARY KEY, id_tipo_obs INTEGER, id_usuario INTEGER, id_asignacion INTEGER,
  correlativo INTEGER, observacion TEXT, apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT,
  fecmod INTEGER
);

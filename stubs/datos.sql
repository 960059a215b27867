-- Seed of the server stand-in (stubs/servidor.py): the data the app's own server would hold.
-- It is loaded after src/main/assets/esquema.sql. Rules keep their real '|' here; the server
-- sends them as ':' ('\:' in enc_regla), as the app's updateRegla() expects.
--
-- Project 1, unlock code (seg_proyecto.codigo_desbloqueo) '7391'.
-- Users: 1 enc01 / clave01, role 1 (every permission), serie 00:11:22:33:44:55
--        2 enc02 / clave02, role 2 (fewer),          serie 00:11:22:33:44:66
-- UPMs and assignments: asig 1 = enc01 UPM 101 'LP-101' (activo 1); asig 2 = enc01 UPM 102
--   'LP-102' (activo 0); asig 3 = enc02 UPM 201 'LP-201' (activo 1).
-- Previous period (enc_informante_anterior, asig 901/902/903): UPM 101: (901,1) code 1 with
--   products (901,2), (901,3); (901,4) code 2 with product (901,5). UPM 102: (902,1) + (902,2).
--   UPM 201: (903,1) + (903,2).
-- Consolidated on the server: asig 1: establishment (1,1) code 3, products (1,2) CONCLUIDO and
--   (1,3) ELABORADO (pending); asig 3: (3,1) code 2, product (3,2) ELABORADO (pending).
--   Observations 1, 2 on (1,1); 3 on (3,1).
--
-- Questionnaire (id, code, type [ordinal], level, section; * = initial question, mostrar_ventana 1)
-- level 1, establishment
--   25401 A_01 Abierta [0]   *  variable rotulo
--   25402 A_02 Abierta [0]   *  variable direccion
--   25403 A_03 Cerrada [1]   *  variable forma_cotizacion (1 PERSONAL, 2 TELEFONICA, 3 CORREO)
--   25404 B_01 Gps [8]          with an instruction
--   25405 B_02 Upm [21]         options from cat_upm_hijo
--   25406 B_03 Cerrada [1]      1 SI, 2 NO
--   25407 Z_01 Cerrada [1]      closing (1 COMPLETA, 2 INCOMPLETA, 3 RECHAZO); text uses [A_01]
--   25408 Z_02 Abierta [0]      closing
-- level 2, product
--   25360 C_01 Abierta [0]   *  variable codigo_producto
--   25361 C_02 Abierta [0]   *  variable caracteristicas
--   25362 D_01 Cerrada [1]      variable situacion (10, 50, 51)
--   25363 D_02 Numero [2]       variable desabastecimiento, minimo 0 maximo 12
--   25364 D_03 Cantidad [12]
--   25365 D_04 ValorTipo [16]   1 KILOGRAMO ... 5 UNIDAD
--   25366 D_05 Multiple [4]     1 OFERTA ... 4 NINGUNA
--   25367 D_06 Fecha [6]
--   25368 D_07 Decimal [3]      rule rpn D_07|0|> , mensaje "El precio debe ser mayor a cero."
--   25369 D_08 Formula [9]      rpn_formula D_07|D_03|/
--   25370 D_09 MesAnio [7]      codigo_especial 9
--   25371 D_10 HoraMinuto [14]
--   25372 D_11 Fotografia [10]
--   25373 D_12 CerradaInformante [11]
--   25374 D_13 CerradaInformanteHijos [22]
--   25375 D_14 Abierta [0]      bucle 1
--   25376 D_15 Cerrada [1]      bucle 1 (1 SI, 2 NO)
--   25377 D_16 CerradaBucle [13] variable_bucle D_14
--   25378 D_17 Autocompletar [15] catalogo producto
--   25379 D_18 Prioridad [17]   longitud 3, codigo_especifique 4
--   25380 D_19 Calendario [18]  revision D_06
--   25381 D_20 Memoria [20]
-- Flows (id: from -> to, orden, rpn); any other step is the next code (siguienteDirecta)
--   1: B_03 -> D_01 (level 2: product list), 1, B_03|1|=
--   2: B_03 -> Z_01, 2, B_03|2|=
--   3: Z_02 -> -2 (conclude establishment), 1, always
--   4: D_01 -> -2 (conclude product), 1, D_01|50|=|D_01|51|=|OR
--   5: D_01 -> D_02, 2, always
--   6: D_15 -> D_14 (next row), 1, D_15|1|=
--   7: D_15 -> D_16, 2, always
--   8: D_20 -> -2 (conclude product), 1, always
-- Rules (enc_regla, JavaScript): 1 on the establishment (B_03, Z_01, CONTAR), 2 on its products
--   (D_01, D_07).

INSERT INTO seg_proyecto VALUES (1, 'IPC - INDICE DE PRECIOS AL CONSUMIDOR', '7391');

INSERT INTO seg_usuario VALUES
 (1, 'enc01', 'clave01', 'JUAN', 'PEREZ', 'MAMANI', 1, 1, '00:11:22:33:44:55', 'ELABORADO'),
 (2, 'enc02', 'clave02', 'MARIA', 'QUISPE', 'CONDORI', 2, 1, '00:11:22:33:44:66', 'ELABORADO');

INSERT INTO seg_rolpermiso VALUES
 (1, 'observacion'), (1, 'consolidar'), (1, 'restaurar'), (1, 'backup'), (1, 'mapa'),
 (1, 'eliminar_establecimientos'), (1, 'info_pregunta'), (1, 'consolidacion_automatica'),
 (1, 'pendientes_nivel1'), (1, 'pendientes_nivel2'), (1, 'boleta'), (1, 'borrar_boletas'),
 (1, 'enviar'), (1, 'recibir'), (1, 'reasignar'), (1, 'restaurar_establecimiento'), (1, 'indices'),
 (2, 'observacion'), (2, 'consolidar'), (2, 'backup'), (2, 'info_pregunta'), (2, 'boleta'),
 (2, 'pendientes_nivel2');

INSERT INTO cat_upm VALUES
 (101, 'LP-101', 'MERCADO RODRIGUEZ', 1),
 (102, 'LP-102', 'MERCADO LANZA', 1),
 (201, 'LP-201', 'MERCADO CAMACHO', 1);

INSERT INTO cat_upm_hijo VALUES
 (1, 101, '1', 'SECTOR NORTE'), (2, 101, '2', 'SECTOR SUR'),
 (3, 102, '1', 'SECTOR UNICO'), (4, 201, '1', 'SECTOR CENTRAL');

INSERT INTO ope_asignacion VALUES
 (1, 1, 101, 2017, 3, 'ELABORADO', 'admin', 1488326400, NULL, NULL, 0, 0, NULL, 0, '1', 1),
 (2, 1, 102, 2017, 3, 'ELABORADO', 'admin', 1488326400, NULL, NULL, 0, 0, NULL, 0, '2', 0),
 (3, 2, 201, 2017, 3, 'ELABORADO', 'admin', 1488326400, NULL, NULL, 0, 0, NULL, 0, '1', 1);

INSERT INTO cat_tipo_obs VALUES
 (1, 'OBS01', 'HORARIO DE ATENCION', 'ELABORADO', 'admin', 1488326400, NULL, NULL),
 (2, 'OBS02', 'CAMBIO DE DIRECCION', 'ELABORADO', 'admin', 1488326400, NULL, NULL),
 (3, 'OBS03', 'INFORMANTE RENUENTE', 'ELABORADO', 'admin', 1488326400, NULL, NULL);

INSERT INTO cat_catalogo VALUES
 ('producto', '0111101', 'ARROZ'), ('producto', '0111201', 'PAN'),
 ('producto', '0112101', 'CARNE DE RES'), ('producto', '0112201', 'CARNE DE POLLO'),
 ('producto', '0114101', 'LECHE FLUIDA'), ('producto', '0115101', 'ACEITE COMESTIBLE'),
 ('producto', '0118101', 'AZUCAR'), ('producto', '0611101', 'PARACETAMOL');

INSERT INTO enc_seccion VALUES
 (1, 1, 1, 'A', 'IDENTIFICACION DEL ESTABLECIMIENTO', 1),
 (2, 1, 1, 'B', 'DATOS DEL ESTABLECIMIENTO', 1),
 (3, 1, 2, 'C', 'IDENTIFICACION DEL PRODUCTO', 1),
 (4, 1, 2, 'D', 'COTIZACION', 1),
 (5, 1, 1, 'Z', 'CIERRE DE LA VISITA', 0);

INSERT INTO enc_pregunta (id_pregunta, id_proyecto, id_nivel, id_seccion, codigo_pregunta, pregunta,
 ayuda, instruccion, id_tipo_pregunta, minimo, maximo, catalogo, longitud, bucle, variable_bucle,
 codigo_especifique, mostrar_ventana, variable, codigo_especial, formula, rpn_formula, regla, rpn,
 mensaje, revision, apiestado, usucre, feccre) VALUES
 (25401, 1, 1, 1, 'A_01', 'Rótulo o nombre del establecimiento', 'Tal como figura en el letrero', NULL, 0, NULL, NULL, NULL, 60, 0, NULL, NULL, 1, 'rotulo', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25402, 1, 1, 1, 'A_02', 'Dirección del establecimiento', NULL, NULL, 0, NULL, NULL, NULL, 80, 0, NULL, NULL, 1, 'direccion', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25403, 1, 1, 1, 'A_03', 'Forma de cotización', NULL, NULL, 1, NULL, NULL, NULL, NULL, 0, NULL, NULL, 1, 'forma_cotizacion', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25404, 1, 1, 2, 'B_01', 'Ubicación del establecimiento', NULL, 'Registre la ubicación en la puerta del establecimiento.', 8, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25405, 1, 1, 2, 'B_02', 'Sector de la UPM', NULL, NULL, 21, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25406, 1, 1, 2, 'B_03', '¿El establecimiento continúa vendiendo los productos?', NULL, NULL, 1, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25407, 1, 1, 5, 'Z_01', 'Resultado de la visita a [A_01]', NULL, NULL, 1, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25408, 1, 1, 5, 'Z_02', 'Observaciones del encuestador', NULL, NULL, 0, NULL, NULL, NULL, 200, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25360, 1, 2, 3, 'C_01', 'Código del producto', 'Código de la canasta', NULL, 0, NULL, NULL, NULL, 10, 0, NULL, NULL, 1, 'codigo_producto', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25361, 1, 2, 3, 'C_02', 'Características del producto (marca, presentación)', NULL, NULL, 0, NULL, NULL, NULL, 80, 0, NULL, NULL, 1, 'caracteristicas', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25362, 1, 2, 4, 'D_01', 'Situación del producto', NULL, NULL, 1, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, 'situacion', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25363, 1, 2, 4, 'D_02', 'Número de periodos en desabastecimiento', NULL, NULL, 2, 0, 12, NULL, 2, 0, NULL, NULL, 0, 'desabastecimiento', 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25364, 1, 2, 4, 'D_03', 'Cantidad de la presentación', NULL, NULL, 12, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25365, 1, 2, 4, 'D_04', 'Peso o volumen y unidad de medida', NULL, NULL, 16, NULL, NULL, NULL, 6, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25366, 1, 2, 4, 'D_05', 'Condiciones de venta', NULL, NULL, 4, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25367, 1, 2, 4, 'D_06', 'Fecha de cotización', NULL, NULL, 6, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25368, 1, 2, 4, 'D_07', 'Precio en Bs. de [C_02]', NULL, NULL, 3, NULL, NULL, NULL, 8, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, 'D_07 > 0', 'D_07|0|>', 'El precio debe ser mayor a cero.', NULL, 'ELABORADO', 'admin', 1488326400),
 (25369, 1, 2, 4, 'D_08', 'Precio por unidad de la presentación', NULL, NULL, 9, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, 'D_07 / D_03', 'D_07|D_03|/', NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25370, 1, 2, 4, 'D_09', 'Mes y año de vencimiento', NULL, NULL, 7, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 9, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25371, 1, 2, 4, 'D_10', 'Hora de la cotización', NULL, NULL, 14, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25372, 1, 2, 4, 'D_11', 'Fotografía del producto', NULL, NULL, 10, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25373, 1, 2, 4, 'D_12', 'Producto del establecimiento con el que se compara', NULL, NULL, 11, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25374, 1, 2, 4, 'D_13', 'Producto equivalente del mismo establecimiento', NULL, NULL, 22, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25375, 1, 2, 4, 'D_14', 'Otra marca que vende el establecimiento', NULL, NULL, 0, NULL, NULL, NULL, 40, 1, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25376, 1, 2, 4, 'D_15', '¿Vende otra marca?', NULL, NULL, 1, NULL, NULL, NULL, NULL, 1, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25377, 1, 2, 4, 'D_16', '¿Cuál de esas marcas se vende más?', NULL, NULL, 13, NULL, NULL, NULL, NULL, 0, 'D_14', NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25378, 1, 2, 4, 'D_17', 'Producto del catálogo al que corresponde', NULL, NULL, 15, NULL, NULL, 'producto', NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25379, 1, 2, 4, 'D_18', 'Motivos de variación del precio, en orden de importancia', NULL, NULL, 17, NULL, NULL, NULL, 3, 0, NULL, '4', 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400),
 (25380, 1, 2, 4, 'D_19', 'Meses en que se vendió el producto', NULL, NULL, 18, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, 'D_06', 'ELABORADO', 'admin', 1488326400),
 (25381, 1, 2, 4, 'D_20', 'Nombre de quien informó el precio', NULL, NULL, 20, NULL, NULL, NULL, 40, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, NULL, NULL, NULL, 'ELABORADO', 'admin', 1488326400);

INSERT INTO enc_respuesta (id_respuesta, id_pregunta, codigo, respuesta, factor, apiestado, usucre, feccre) VALUES
 (1, 25403, '1', 'PERSONAL', NULL, 'ELABORADO', 'admin', 1488326400),
 (2, 25403, '2', 'TELEFONICA', NULL, 'ELABORADO', 'admin', 1488326400),
 (3, 25403, '3', 'CORREO ELECTRONICO', NULL, 'ELABORADO', 'admin', 1488326400),
 (4, 25406, '1', 'SI', NULL, 'ELABORADO', 'admin', 1488326400),
 (5, 25406, '2', 'NO', NULL, 'ELABORADO', 'admin', 1488326400),
 (6, 25407, '1', 'COMPLETA', NULL, 'ELABORADO', 'admin', 1488326400),
 (7, 25407, '2', 'INCOMPLETA', NULL, 'ELABORADO', 'admin', 1488326400),
 (8, 25407, '3', 'RECHAZO', NULL, 'ELABORADO', 'admin', 1488326400),
 (9, 25362, '10', '10 CON PRECIO', NULL, 'ELABORADO', 'admin', 1488326400),
 (10, 25362, '50', '50 SIN EXISTENCIA TEMPORAL', NULL, 'ELABORADO', 'admin', 1488326400),
 (11, 25362, '51', '51 DESAPARECIDO DEL MERCADO', NULL, 'ELABORADO', 'admin', 1488326400),
 (12, 25365, '1', 'KILOGRAMO', 1000, 'ELABORADO', 'admin', 1488326400),
 (13, 25365, '2', 'GRAMO', 1, 'ELABORADO', 'admin', 1488326400),
 (14, 25365, '3', 'LITRO', 1000, 'ELABORADO', 'admin', 1488326400),
 (15, 25365, '4', 'MILILITRO', 1, 'ELABORADO', 'admin', 1488326400),
 (16, 25365, '5', 'UNIDAD', 1, 'ELABORADO', 'admin', 1488326400),
 (17, 25366, '1', 'OFERTA', NULL, 'ELABORADO', 'admin', 1488326400),
 (18, 25366, '2', 'PROMOCION', NULL, 'ELABORADO', 'admin', 1488326400),
 (19, 25366, '3', 'PRECIO CON DESCUENTO', NULL, 'ELABORADO', 'admin', 1488326400),
 (20, 25366, '4', 'NINGUNA', NULL, 'ELABORADO', 'admin', 1488326400),
 (21, 25376, '1', 'SI', NULL, 'ELABORADO', 'admin', 1488326400),
 (22, 25376, '2', 'NO', NULL, 'ELABORADO', 'admin', 1488326400),
 (23, 25379, '1', 'INFLACION', NULL, 'ELABORADO', 'admin', 1488326400),
 (24, 25379, '2', 'TEMPORADA', NULL, 'ELABORADO', 'admin', 1488326400),
 (25, 25379, '3', 'CAMBIO DE PROVEEDOR', NULL, 'ELABORADO', 'admin', 1488326400),
 (26, 25379, '4', 'OTRO', NULL, 'ELABORADO', 'admin', 1488326400);

INSERT INTO enc_flujo VALUES
 (1, 1, 25406, 25362, 1, 'B_03 = 1', 'B_03|1|='),
 (2, 1, 25406, 25407, 2, 'B_03 = 2', 'B_03|2|='),
 (3, 1, 25408, -2, 1, 'SIEMPRE', NULL),
 (4, 1, 25362, -2, 1, 'D_01 = 50 OR D_01 = 51', 'D_01|50|=|D_01|51|=|OR'),
 (5, 1, 25362, 25363, 2, 'SIEMPRE', NULL),
 (6, 1, 25376, 25375, 1, 'D_15 = 1', 'D_15|1|='),
 (7, 1, 25376, 25377, 2, 'SIEMPRE', NULL),
 (8, 1, 25381, -2, 1, 'SIEMPRE', NULL);

INSERT INTO enc_regla VALUES
 (1, 1, '(B_03[1] == 2 || Z_01[1] == 3) && CONTAR > 0 ? ''El establecimiento no vende o rechazó la visita, pero tiene productos.'' : null'),
 (2, 1, 'var msg = null; for (var k = 1; k < D_01.length; k++) { if (D_01[k][1] >= 50 && D_07[k] && D_07[k][1] > 0) msg = ''Producto '' + k + '': sin existencia pero con precio.''; } msg');

INSERT INTO enc_informante_anterior VALUES
 (901, 1, NULL, NULL, 101, 1, 1, '1', 'TIENDA DOÑA ROSA', 5001, NULL, NULL, 1, 'CONCLUIDO'),
 (901, 2, 901, 1, 101, 2, 1, '1', 'ARROZ GRANO DE ORO 1 KG', 5001, 7001, NULL, 1, 'CONCLUIDO'),
 (901, 3, 901, 1, 101, 2, 2, '2', 'ACEITE FINO 900 ML', 5001, 7002, NULL, 1, 'CONCLUIDO'),
 (901, 4, NULL, NULL, 101, 1, 2, '2', 'FARMACIA SAN JOSE', 5002, NULL, NULL, 1, 'CONCLUIDO'),
 (901, 5, 901, 4, 101, 2, 1, '1', 'PARACETAMOL 500 MG CAJA', 5002, 7003, NULL, 1, 'CONCLUIDO'),
 (902, 1, NULL, NULL, 102, 1, 1, '1', 'PANADERIA EL TRIGAL', 5003, NULL, NULL, 1, 'CONCLUIDO'),
 (902, 2, 902, 1, 102, 2, 1, '1', 'PAN MARRAQUETA UNIDAD', 5003, 7004, NULL, 1, 'CONCLUIDO'),
 (903, 1, NULL, NULL, 201, 1, 1, '1', 'CARNICERIA EL TORO', 5004, NULL, NULL, 2, 'CONCLUIDO'),
 (903, 2, 903, 1, 201, 2, 1, '1', 'CARNE DE RES KG', 5004, 7005, NULL, 2, 'CONCLUIDO');

INSERT INTO enc_encuesta_anterior (id_encuesta, id_asignacion, correlativo, id_pregunta, fila,
 id_respuesta, codigo_respuesta, respuesta, id_last, id_establecimiento, id_descripcion) VALUES
 (1, 901, 1, 25401, 1, 0, '''TIENDA DOÑA ROSA''', 'TIENDA DOÑA ROSA', 1, 5001, NULL),
 (2, 901, 1, 25402, 1, 0, '''CALLE 3 Nº 120''', 'CALLE 3 Nº 120', 2, 5001, NULL),
 (3, 901, 1, 25403, 1, 1, '1', 'PERSONAL', 3, 5001, NULL),
 (4, 901, 1, 25404, 1, 0, '[-16.4958,-68.1334]', '-16.4958;-68.1334', 4, 5001, NULL),
 (5, 901, 1, 25405, 1, 1, '1', 'SECTOR NORTE', 5, 5001, NULL),
 (6, 901, 1, 25406, 1, 4, '1', 'SI', 6, 5001, NULL),
 (7, 901, 2, 25360, 1, 0, '''0111101''', '0111101', 1, 5001, 7001),
 (8, 901, 2, 25361, 1, 0, '''ARROZ GRANO DE ORO 1 KG''', 'ARROZ GRANO DE ORO 1 KG', 2, 5001, 7001),
 (9, 901, 2, 25362, 1, 9, '10', '10 CON PRECIO', 3, 5001, 7001),
 (10, 901, 2, 25363, 1, 0, '0', '0', 4, 5001, 7001),
 (11, 901, 2, 25368, 1, 0, '8.50', '8.50', 5, 5001, 7001),
 (12, 901, 3, 25360, 1, 0, '''0115101''', '0115101', 1, 5001, 7002),
 (13, 901, 3, 25361, 1, 0, '''ACEITE FINO 900 ML''', 'ACEITE FINO 900 ML', 2, 5001, 7002),
 (14, 901, 3, 25362, 1, 10, '50', '50 SIN EXISTENCIA TEMPORAL', 3, 5001, 7002),
 (15, 901, 3, 25363, 1, 0, '2', '2', 4, 5001, 7002),
 (16, 901, 4, 25401, 1, 0, '''FARMACIA SAN JOSE''', 'FARMACIA SAN JOSE', 1, 5002, NULL),
 (17, 901, 4, 25402, 1, 0, '''AV. ARCE 2010''', 'AV. ARCE 2010', 2, 5002, NULL),
 (18, 901, 4, 25403, 1, 2, '2', 'TELEFONICA', 3, 5002, NULL),
 (19, 901, 5, 25360, 1, 0, '''0611101''', '0611101', 1, 5002, 7003),
 (20, 901, 5, 25361, 1, 0, '''PARACETAMOL 500 MG CAJA''', 'PARACETAMOL 500 MG CAJA', 2, 5002, 7003),
 (21, 901, 5, 25362, 1, 9, '10', '10 CON PRECIO', 3, 5002, 7003),
 (22, 901, 5, 25368, 1, 0, '12.00', '12.00', 4, 5002, 7003),
 (23, 902, 1, 25401, 1, 0, '''PANADERIA EL TRIGAL''', 'PANADERIA EL TRIGAL', 1, 5003, NULL),
 (24, 902, 1, 25402, 1, 0, '''CALLE SAGARNAGA 88''', 'CALLE SAGARNAGA 88', 2, 5003, NULL),
 (25, 902, 2, 25360, 1, 0, '''0111201''', '0111201', 1, 5003, 7004),
 (26, 902, 2, 25361, 1, 0, '''PAN MARRAQUETA UNIDAD''', 'PAN MARRAQUETA UNIDAD', 2, 5003, 7004),
 (27, 903, 1, 25401, 1, 0, '''CARNICERIA EL TORO''', 'CARNICERIA EL TORO', 1, 5004, NULL),
 (28, 903, 2, 25360, 1, 0, '''0112101''', '0112101', 1, 5004, 7005),
 (29, 903, 2, 25361, 1, 0, '''CARNE DE RES KG''', 'CARNE DE RES KG', 2, 5004, 7005);

INSERT INTO enc_informante (id_asignacion, correlativo, id_asignacion_padre, correlativo_padre,
 id_nivel, id_upm, id_usuario, orden, codigo, descripcion, apiestado, usucre, feccre,
 id_establecimiento, id_descripcion) VALUES
 (1, 1, NULL, NULL, 1, 101, 1, 1, '3', 'MINIMERCADO EL SOL', 'ELABORADO', 'enc01', 1489000000, NULL, NULL),
 (1, 2, 1, 1, 2, 101, 1, NULL, '1', 'LECHE PIL 1 L', 'CONCLUIDO', 'enc01', 1489000100, NULL, 7010),
 (1, 3, 1, 1, 2, 101, 1, NULL, '2', 'AZUCAR GUABIRA 1 KG', 'ELABORADO', 'enc01', 1489000200, NULL, 7011),
 (3, 1, NULL, NULL, 1, 201, 2, 1, '2', 'POLLERIA LA CASERITA', 'ELABORADO', 'enc02', 1489000000, NULL, NULL),
 (3, 2, 3, 1, 2, 201, 2, NULL, '1', 'POLLO ENTERO KG', 'ELABORADO', 'enc02', 1489000100, NULL, 7012);

INSERT INTO enc_encuesta (id_asignacion, correlativo, id_pregunta, fila, id_respuesta,
 codigo_respuesta, respuesta, id_last, apiestado, usucre, feccre, id_descripcion) VALUES
 (1, 1, 25401, 1, 0, '''MINIMERCADO EL SOL''', 'MINIMERCADO EL SOL', 1, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 1, 25402, 1, 0, '''AV. BUENOS AIRES 1450''', 'AV. BUENOS AIRES 1450', 2, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 1, 25403, 1, 1, '1', 'PERSONAL', 3, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 1, 25404, 1, 0, '[-16.4955,-68.1336]', '-16.4955;-68.1336', 4, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 1, 25405, 1, 1, '1', 'SECTOR NORTE', 5, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 1, 25406, 1, 4, '1', 'SI', 6, 'ELABORADO', 'enc01', 1489000000, NULL),
 (1, 2, 25360, 1, 0, '''0114101''', '0114101', 1, 'ELABORADO', 'enc01', 1489000100, 7010),
 (1, 2, 25361, 1, 0, '''LECHE PIL 1 L''', 'LECHE PIL 1 L', 2, 'ELABORADO', 'enc01', 1489000100, 7010),
 (1, 2, 25362, 1, 10, '50', '50 SIN EXISTENCIA TEMPORAL', 3, 'ELABORADO', 'enc01', 1489000100, 7010),
 (1, 3, 25360, 1, 0, '''0118101''', '0118101', 1, 'ELABORADO', 'enc01', 1489000200, 7011),
 (1, 3, 25361, 1, 0, '''AZUCAR GUABIRA 1 KG''', 'AZUCAR GUABIRA 1 KG', 2, 'ELABORADO', 'enc01', 1489000200, 7011),
 (1, 3, 25362, 1, 9, '10', '10 CON PRECIO', 3, 'ELABORADO', 'enc01', 1489000200, 7011),
 (1, 3, 25363, 1, 0, '0', '0', 4, 'ELABORADO', 'enc01', 1489000200, 7011),
 (1, 3, 25364, 1, 0, '1', '1', 5, 'ELABORADO', 'enc01', 1489000200, 7011),
 (1, 3, 25365, 1, 12, '1', '1', 6, 'ELABORADO', 'enc01', 1489000200, 7011),
 (3, 1, 25401, 1, 0, '''POLLERIA LA CASERITA''', 'POLLERIA LA CASERITA', 1, 'ELABORADO', 'enc02', 1489000000, NULL),
 (3, 2, 25360, 1, 0, '''0112201''', '0112201', 1, 'ELABORADO', 'enc02', 1489000100, 7012),
 (3, 2, 25361, 1, 0, '''POLLO ENTERO KG''', 'POLLO ENTERO KG', 2, 'ELABORADO', 'enc02', 1489000100, 7012);

INSERT INTO enc_observacion VALUES
 (1, 1, 1, 1, 1, 'El propietario atiende solo por las tardes.', 'ELABORADO', 'enc01', 1489000300, NULL, NULL),
 (2, 2, 1, 1, 1, 'Se trasladó al local contiguo.', 'ELABORADO', 'enc01', 1489100000, NULL, NULL),
 (3, 3, 2, 3, 1, 'La dueña no quiso dar precios.', 'ELABORADO', 'enc02', 1489000300, NULL, NULL);

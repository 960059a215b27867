#!/usr/bin/env python3
"""Stand-in for the app's own server (the SICE IPC export and upload service, its code service and
its file server), which no registry serves.

It builds a fresh SQLite database in memory from src/main/assets/esquema.sql and stubs/datos.sql,
listens on 127.0.0.1 and answers as an HTTP proxy: the host of the absolute URL is ignored and the
answer is chosen by the path (see RUTAS), computed from its database and the request. The app's https
URLs come as CONNECT tunnels, which it answers itself over TLS with stubs/servidor.pem, a self-signed
certificate for the app's server names that the tests trust.

    python3 stubs/servidor.py --puerto 8765
"""
import argparse
import json
import os
import sqlite3
import ssl
import tempfile
import threading
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from io import BytesIO
from urllib.parse import parse_qs, urlsplit

RAIZ = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ARCHIVOS = os.path.join(RAIZ, 'stubs', 'archivos')
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(os.path.join(RAIZ, 'stubs', 'servidor.pem'))

# A '|' inside a rule travels as ':' ('\:' in enc_regla); the app's updateRegla() turns it back.
REGLAS = {'enc_pregunta': {'regla': ':', 'rpn': ':', 'formula': ':', 'rpn_formula': ':'},
          'enc_flujo': {'regla': ':', 'rpn': ':'},
          'enc_regla': {'regla': '\\:'}}
CONSOLIDADAS = ('enc_informante', 'enc_encuesta', 'enc_observacion')

# Sets of ids of the device whose serie is the (one) parameter, or of the user whose login it is.
USUARIOS = '(SELECT id_usuario FROM seg_usuario WHERE serie = ?)'
PROYECTOS = '(SELECT id_proyecto FROM seg_usuario WHERE serie = ?)'
UPMS = '(SELECT id_upm FROM ope_asignacion WHERE id_usuario IN %s)' % USUARIOS
UPMS_LOGIN = ('(SELECT a.id_upm FROM ope_asignacion a, seg_usuario u '
              'WHERE a.id_usuario = u.id_usuario AND u.login = ?)')
INFORMANTES = ('(SELECT id_asignacion, correlativo FROM enc_informante WHERE id_asignacion IN '
               '(SELECT id_asignacion FROM ope_asignacion WHERE id_usuario IN %s) '
               'OR id_usuario IN %s)' % (USUARIOS, USUARIOS))

CUESTIONARIO = [('enc_seccion', 'WHERE id_proyecto IN ' + PROYECTOS),
                ('enc_pregunta', 'WHERE id_proyecto IN ' + PROYECTOS),
                ('enc_respuesta', 'WHERE id_pregunta IN (SELECT id_pregunta FROM enc_pregunta '
                                  'WHERE id_proyecto IN %s)' % PROYECTOS),
                ('enc_flujo', 'WHERE id_proyecto IN ' + PROYECTOS),
                ('enc_regla', 'WHERE id_proyecto IN ' + PROYECTOS),
                ('cat_catalogo', '')]
ASIGNACIONES = [('cat_upm', 'WHERE id_upm IN ' + UPMS),
                ('cat_upm_hijo', 'WHERE id_upm IN ' + UPMS),
                ('ope_asignacion', 'WHERE id_usuario IN ' + USUARIOS),
                ('enc_informante_anterior', 'WHERE id_upm IN ' + UPMS),
                ('enc_encuesta_anterior', 'WHERE (id_asignacion, correlativo) IN (SELECT id_asignacion, '
                                          'correlativo FROM enc_informante_anterior WHERE id_upm IN %s)' % UPMS)]
RESTAURAR = [('enc_informante', 'WHERE (id_asignacion, correlativo) IN ' + INFORMANTES),
             ('enc_encuesta', 'WHERE (id_asignacion, correlativo) IN ' + INFORMANTES),
             ('enc_observacion', 'WHERE (id_asignacion, correlativo) IN ' + INFORMANTES)]
EXPORTAR = [('seg_proyecto', 'WHERE id_proyecto IN ' + PROYECTOS),
            ('seg_usuario', 'WHERE id_proyecto IN ' + PROYECTOS),
            ('seg_rolpermiso', 'WHERE id_rol IN (SELECT id_rol FROM seg_usuario WHERE id_proyecto IN %s)' % PROYECTOS),
            ('cat_tipo_obs', '')] + CUESTIONARIO + ASIGNACIONES + RESTAURAR

# Columns of the pending-product download that the app reads with Integer.parseInt.
ENTEROS = {'enc_informante': (2, 3, 17, 18, 22), 'enc_encuesta': (2, 4, 10, 17)}

db = None
candado = threading.Lock()


def crear_base():
    base = sqlite3.connect(':memory:', check_same_thread=False)
    for archivo in ('src/main/assets/esquema.sql', 'stubs/datos.sql'):
        with open(os.path.join(RAIZ, archivo), encoding='utf-8') as f:
            base.executescript(f.read())
    # The server's own records: codes given by the code service, sessions closed.
    base.executescript('CREATE TABLE srv_codigo (login TEXT, codigo INTEGER);'
                       'CREATE TABLE srv_sesion (login TEXT, fecha INTEGER);')
    return base


def campo(valor, tubo='/'):
    """A field of the data file: NULL is empty, and no '|' nor line break stays inside it."""
    if valor is None:
        return ''
    return str(valor).replace('\r', ' ').replace('\n', ' ').replace('|', tubo)


def archivo_de_datos(serie, bloques):
    """Data file (an "@table|col|…" line, then one "|"-separated line per row) of the tables given; empty when no user has that serie."""
    if not db.execute('SELECT 1 FROM seg_usuario WHERE serie = ?', (serie,)).fetchone():
        return ''
    lineas = []
    for tabla, where in bloques:
        cursor = db.execute('SELECT * FROM %s %s' % (tabla, where), (serie,) * where.count('?'))
        columnas = [d[0] for d in cursor.description]
        reglas = REGLAS.get(tabla, {})
        lineas.append('@' + '|'.join([tabla] + columnas))
        for fila in cursor:
            lineas.append('|'.join(campo(v, reglas.get(c, '/')) for c, v in zip(columnas, fila)))
    return '\n'.join(lineas) + '\n'


def fila_reporte(tabla, fila):
    return '|'.join('0' if v is None and i in ENTEROS[tabla] else campo(v) for i, v in enumerate(fila))


def reporte(q):
    if q('vista_funcion') == 'fn_reporte_movil_informante_pendiente':
        filas = db.execute(
            'SELECT i.id_asignacion, i.correlativo, i.codigo, i.descripcion FROM enc_informante i '
            'LEFT JOIN ope_asignacion a ON a.id_asignacion = i.id_asignacion '
            "WHERE i.id_nivel = ? AND i.apiestado NOT IN ('CONCLUIDO', 'ANULADO') "
            'AND COALESCE(i.id_upm, a.id_upm) IN %s ORDER BY 1, 2' % UPMS_LOGIN,
            (q('nivel'), q('usuario')))
        return '\n'.join('%d|%d|%s|%s' % (a, c, campo(cod), campo(des) or '-') for a, c, cod, des in filas)
    if q('vista_funcion') == 'fn_reporte_movil_informante_pendiente_descarga':
        clave = (q('asignacion'), q('correlativo'))
        informante = db.execute('SELECT * FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?',
                                clave).fetchone()
        if informante is None:
            return ''
        respuestas = db.execute('SELECT * FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? '
                                'ORDER BY id_last, id_pregunta, fila', clave)
        return '\n'.join([fila_reporte('enc_informante', informante)] +
                         [fila_reporte('enc_encuesta', r) for r in respuestas])
    return ''


def codigo(q):
    """Next establishment code of the user: one above every code it has seen or been given."""
    login = q('user')
    if not db.execute('SELECT 1 FROM seg_usuario WHERE login = ?', (login,)).fetchone():
        return {'success': False}
    maximo = db.execute(
        'SELECT MAX(c) FROM (SELECT CAST(i.codigo AS INTEGER) AS c FROM enc_informante i '
        'LEFT JOIN ope_asignacion a ON a.id_asignacion = i.id_asignacion '
        'WHERE i.id_nivel = 1 AND COALESCE(i.id_upm, a.id_upm) IN %s '
        'UNION ALL SELECT CAST(codigo AS INTEGER) FROM enc_informante_anterior WHERE id_nivel = 1 AND id_upm IN %s '
        'UNION ALL SELECT codigo FROM srv_codigo WHERE login = ?)' % (UPMS_LOGIN, UPMS_LOGIN),
        (login, login, login)).fetchone()[0]
    nuevo = (maximo or 0) + 1
    db.execute('INSERT INTO srv_codigo VALUES (?, ?)', (login, nuevo))
    return {'success': True, 'data': nuevo}


def cerrar_sesion(q):
    if not db.execute('SELECT 1 FROM seg_usuario WHERE login = ?', (q('usr'),)).fetchone():
        return 400, 'Usuario no registrado'
    db.execute('INSERT INTO srv_sesion VALUES (?, ?)', (q('usr'), int(time.time())))
    return 200, 'Ok'


def consolidar(zip_bytes):
    """Stores the informants, answers and observations of the database copy in the zip."""
    with zipfile.ZipFile(BytesIO(zip_bytes)) as archivo:
        nombres = [n for n in archivo.namelist() if os.path.basename(n) == 'sice_ipc.db']
        if not nombres:
            return 400, 'El archivo no contiene sice_ipc.db'
        copia = tempfile.NamedTemporaryFile(suffix='.db', delete=False)
        copia.write(archivo.read(nombres[0]))
        copia.close()
    try:
        subida = sqlite3.connect(copia.name)
        for tabla in CONSOLIDADAS:
            cursor = subida.execute('SELECT * FROM ' + tabla)
            columnas = [d[0] for d in cursor.description]
            db.executemany('INSERT OR REPLACE INTO %s (%s) VALUES (%s)'
                           % (tabla, ', '.join(columnas), ', '.join('?' * len(columnas))), cursor)
        subida.close()
    finally:
        os.unlink(copia.name)
    return 200, 'Ok'


def parte_archivo(cuerpo, tipo):
    """The content of the multipart/form-data field 'archivo'."""
    if 'boundary=' not in tipo:
        return None
    limite = b'--' + tipo.split('boundary=')[1].split(';')[0].strip('"').encode()
    for parte in cuerpo.split(limite)[1:-1]:
        cabecera, _, contenido = parte.partition(b'\r\n\r\n')
        if b'name="archivo"' in cabecera:
            return contenido[:-2]
    return None


def archivo_servido(ruta):
    nombre = os.path.join(ARCHIVOS, os.path.basename(ruta))
    if not os.path.isfile(nombre):
        return 404, b'No existe'
    with open(nombre, 'rb') as f:
        return 200, f.read()


def texto(f):
    return lambda q: (200, f(q))


RUTAS = {'c_export': texto(lambda q: archivo_de_datos(q('serie'), EXPORTAR)),
         'c_export/boleta': texto(lambda q: archivo_de_datos(q('serie'), CUESTIONARIO)),
         'c_export/asignacion2': texto(lambda q: archivo_de_datos(q('serie'), ASIGNACIONES)),
         'c_export/restaurar': texto(lambda q: archivo_de_datos(q('serie'), RESTAURAR)),
         'c_export/cerrar_sesion': cerrar_sesion,
         'c_export/reporte': texto(reporte),
         'serviceKey/getCodigo': texto(lambda q: json.dumps(codigo(q)))}


class Manejador(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def responder(self, estado, cuerpo, tipo='text/plain; charset=utf-8'):
        if isinstance(cuerpo, str):
            cuerpo = cuerpo.encode('utf-8')
        self.send_response(estado)
        self.send_header('Content-Type', tipo)
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def do_CONNECT(self):
        """An https URL: the tunnel ends here, and its requests are read over TLS."""
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile('rb')
        self.wfile = self.connection.makefile('wb')

    def do_GET(self):
        partes = urlsplit(self.path)
        parametros = parse_qs(partes.query)
        q = lambda nombre: parametros.get(nombre, [''])[0]
        if '/apk/' in partes.path:
            self.responder(*archivo_servido(partes.path), tipo='application/octet-stream')
            return
        for ruta, accion in RUTAS.items():
            if partes.path.endswith('/' + ruta):
                with candado:
                    self.responder(*accion(q))
                return
        self.responder(404, 'No existe')

    def do_POST(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            cuerpo = b''
            while True:
                largo = int(self.rfile.readline().split(b';')[0], 16)
                cuerpo += self.rfile.read(largo)
                self.rfile.readline()
                if largo == 0:
                    break
        else:
            cuerpo = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        ruta = urlsplit(self.path).path
        if not (ruta.endswith('/c_sqlite/zip') or ruta.endswith('/c_sqlite/zip_informante')):
            self.responder(404, 'No existe')
            return
        archivo = parte_archivo(cuerpo, self.headers.get('Content-Type', ''))
        if archivo is None:
            self.responder(400, 'Falta el archivo')
            return
        with candado:
            try:
                self.responder(*consolidar(archivo))
            except (zipfile.BadZipFile, sqlite3.Error) as e:
                self.responder(400, 'Error: %s' % e)


if __name__ == '__main__':
    argumentos = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    argumentos.add_argument('--puerto', type=int, default=8765)
    puerto = argumentos.parse_args().puerto
    db = crear_base()
    print('Servidor de prueba en 127.0.0.1:%d' % puerto, flush=True)
    ThreadingHTTPServer(('127.0.0.1', puerto), Manejador).serve_forever()

#!/usr/bin/env python3
# Local stand-in for the servers the app talks to and that cannot be had here:
#  - the scraped audiobook web site (GB2312 pages: home with rank lists, category pages, search,
#    book detail with chapter list, chapter page with its play address, audio and cover files,
#    and a script-guarded page for the app's repair path), generated from catalogue.json;
#  - the Umeng online configuration (flat JSON from online_config.json, "{site}" replaced by
#    this server's address), at /onlineconfig;
#  - the Baidu PCS REST API (/rest/2.0/pcs/quota and /rest/2.0/pcs/file), keeping files in a folder.
# Usage: python3 stubs/server/site.py PORT [--config FILE] [--pcs-dir DIR]
import hashlib, io, json, math, os, re, struct, sys, tempfile, time, urllib.parse, wave, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CHARSET = 'gb2312'
PAGE_SIZE = 3
NOT_FOUND = '您访问的页面不存在'
DATA = json.load(open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8'))
CATS = {c['id']: c for c in DATA['categories']}
BOOKS = {b['id']: b for b in DATA['books']}
OPTS = {'config': os.path.join(HERE, 'online_config.json'), 'pcs_dir': None}


def java_quote(s):
    # the same form as java.net.URLEncoder.encode(s, "gb2312")
    out = []
    for ch in s.encode(CHARSET):
        c = chr(ch)
        if c.isascii() and (c.isalnum() or c in '.-*_'):
            out.append(c)
        elif c == ' ':
            out.append('+')
        else:
            out.append('%%%02X' % ch)
    return ''.join(out)


def book_href(b):
    return ('/guard' if b.get('guarded') else '') + '/book/%d.html' % b['id']


def book_li(b, rank, hot):
    return ('<li><a href=%s><img src=/cover/%d.png><b>%s</b></a><i>%s</i><s>%s</s><u>%s</u><em>%s</em>'
            '<q>%s</q><dfn>%s</dfn><var>%d</var><kbd>%d</kbd></li>\n'
            % (book_href(b), b['id'], b['name'], b['author'], b['speaker'], CATS[b['category']]['name'],
               b['status'], b['date'], b['profile'], rank, hot))


def book_list(mark, books, key='hits'):
    return '<!--%s-->\n<ul>\n%s</ul>\n<!--/%s-->\n' % (
        mark, ''.join(book_li(b, i + 1, b[key]) for i, b in enumerate(books)), mark)


def top(key, n=5, books=None):
    return sorted(books if books is not None else BOOKS.values(), key=lambda b: b[key], reverse=True)[:n]


def page(title, body):
    return ('<html>\n<head><meta http-equiv=Content-Type content="text/html; charset=%s"><title>%s</title></head>\n'
            '<body>\n%s</body>\n</html>\n' % (CHARSET, title, body))


def home():
    cats = ''.join('<li><a href=/category/%d_1.html><img src=/cover/c%d.png><b>%s</b></a></li>\n'
                   % (c['id'], c['id'], c['name']) for c in DATA['categories'])
    recs = ''.join('<div><h3>%s</h3>\n<ul>\n%s</ul></div>\n' % (
        c['name'], ''.join(book_li(b, i + 1, b['hits']) for i, b in enumerate(
            top('hits', 3, [b for b in BOOKS.values() if b['category'] == c['id']]))))
        for c in DATA['categories'])
    return page('首页', book_list('week', [b for b in top('hits', 99) if b.get('week')])
                + '<!--cats-->\n<ul>\n%s</ul>\n<!--/cats-->\n<!--recs-->\n%s<!--/recs-->\n' % (cats, recs)
                + book_list('hot', top('hits')) + book_list('new', top('date')) + book_list('top', top('month'), 'month'))


def paged(books, pageno, link):
    pages = max(1, (len(books) + PAGE_SIZE - 1) // PAGE_SIZE)
    if pageno < 1 or pageno > pages:
        return None
    part = books[(pageno - 1) * PAGE_SIZE:pageno * PAGE_SIZE]
    # the last page links to itself: the app takes that as the end
    return (book_list('list', part) + '<p>%d/%d <a class=next href=%s>下一页</a></p>\n'
            % (pageno, pages, link(min(pageno + 1, pages))))


def category(cid, pageno):
    if cid not in CATS:
        return None
    books = top('date', 99, [b for b in BOOKS.values() if b['category'] == cid])
    body = paged(books, pageno, lambda p: '/category/%d_%d.html' % (cid, p))
    return body and page(CATS[cid]['name'], '<h2>%s</h2>\n%s' % (CATS[cid]['name'], body))


def search(query):
    q = urllib.parse.parse_qs(query, encoding=CHARSET)
    word = q.get('searchword', [''])[0].strip()
    pageno = int(q['page'][0]) if q.get('page', [''])[0].isdigit() else 1
    stype = q.get('searchtype', ['-1'])[0]
    books = [b for b in sorted(BOOKS.values(), key=lambda b: b['id'])
             if word and (word in b['name'] or word in b['author'] or word in b['speaker'])]
    link = lambda p: '?page=%d&searchtype=%s&searchword=%s' % (p, stype, java_quote(word))
    body = paged(books, pageno, link)
    return body and page('搜索', '<h2>%s</h2>\n%s' % (word, body))


def detail(bid):
    b = BOOKS.get(bid)
    if b is None:
        return None
    others = [o for o in BOOKS.values() if o['id'] != bid]
    related = [o for o in others if o['author'] == b['author'] or o['speaker'] == b['speaker']][:4]
    same = [o for o in others if o['category'] == b['category']][:4]
    chapters = ''.join('<li><a href=/play/%d/%d.html><b>第%d集</b></a></li>\n' % (bid, n, n)
                       for n in range(1, b['chapters'] + 1))
    return page(b['name'], '<!--info-->\n<ul>\n' + book_li(b, 1, b['hits'])
                + '</ul>\n<!--/info-->\n<p class=intro>%s</p>\n' % b['profile']
                + book_list('rel', related) + book_list('same', same)
                + '<!--chapters-->\n<ul>\n%s</ul>\n<!--/chapters-->\n' % chapters)


def chapter(bid, n):
    b = BOOKS.get(bid)
    if b is None or not 1 <= n <= b['chapters']:
        return None
    return page('%s 第%d集' % (b['name'], n), '<h1>%s 第%d集</h1>\n<audio controls src=/audio/%d/%d.wav>\n'
                % (b['name'], n, bid, n))


def guard(target):
    # a page that only a browser running its script gets past
    return '<html><head><script>eval("window.location.href=\'%s\'")</script></head><body></body></html>\n' % target


def audio(bid, n):
    # one second of a tone, its pitch set by the chapter
    buf = io.BytesIO()
    w = wave.open(buf, 'wb')
    w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
    f = 220 * (1 + (bid * 7 + n) % 12 / 12.0)
    w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * f * i / 8000)) for i in range(8000)))
    w.close()
    return buf.getvalue()


def png(key):
    # a 32x32 cover in one colour derived from its name
    r, g, b = hashlib.md5(key.encode()).digest()[:3]
    raw = b''.join(b'\0' + bytes((r, g, b)) * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# ---- Baidu PCS ----
def pcs_error(code, msg, status=400):
    return status, {'error_code': code, 'error_msg': msg, 'request_id': int(time.time() * 1000)}


def pcs_meta(root, path):
    full = root + path
    st = os.stat(full)
    isdir = os.path.isdir(full)
    m = {'fs_id': st.st_ino, 'path': path, 'ctime': int(st.st_ctime), 'mtime': int(st.st_mtime),
         'isdir': 1 if isdir else 0, 'size': 0 if isdir else st.st_size}
    if isdir:
        m['ifhassubdir'] = 1 if any(os.path.isdir(os.path.join(full, c)) for c in os.listdir(full)) else 0
        m['filenum'] = len(os.listdir(full))
    else:
        m['md5'] = hashlib.md5(open(full, 'rb').read()).hexdigest()
        m['block_list'] = json.dumps([m['md5']])
    return m


def pcs(handler, kind, q, form, files):
    token = json.load(open(OPTS['config'], encoding='utf-8')).get("pcs_token")
    if not token or q.get('access_token') != token:
        return pcs_error(110, 'Access token invalid or no longer valid', 401)
    root = OPTS['pcs_dir']
    method = q.get('method')
    if kind == 'quota':
        used = sum(os.path.getsize(os.path.join(d, f)) for d, _, fs in os.walk(root) for f in fs)
        return 200, {'quota': 2 * 1024 ** 3, 'used': used, 'request_id': int(time.time() * 1000)}
    paths = [q['path']] if 'path' in q else [p['path'] for p in json.loads(form.get('param', '{}')).get('list', [])]
    if method != 'createsuperfile' and (not paths or any(not p.startswith('/apps/') or '..' in p for p in paths)):
        return pcs_error(31062, 'file name is invalid')
    if method in ('meta', 'list', 'delete', 'download'):
        missing = [p for p in paths if not os.path.exists(root + p)]
        if missing:
            return pcs_error(31066, 'file does not exist', 404)
    path = paths[0] if paths else q.get('path', '')
    if method == 'mkdir':
        if os.path.exists(root + path):
            return pcs_error(31061, 'file already exists')
        os.makedirs(root + path)
        return 200, pcs_meta(root, path)
    if method == 'delete':
        for p in paths:
            if os.path.isdir(root + p):
                for d, ds, fs in os.walk(root + p, topdown=False):
                    [os.remove(os.path.join(d, f)) for f in fs]
                    os.rmdir(d)
            else:
                os.remove(root + p)
        return 200, {'request_id': int(time.time() * 1000)}
    if method == 'meta':
        return 200, {'list': [pcs_meta(root, p) for p in paths]}
    if method == 'list':
        if not os.path.isdir(root + path):
            return pcs_error(31066, 'file does not exist', 404)
        return 200, {'list': [pcs_meta(root, path.rstrip('/') + '/' + c) for c in sorted(os.listdir(root + path))]}
    if method == 'download':
        return 200, open(root + path, 'rb').read()
    if method in ('upload', 'createsuperfile'):
        if method == 'upload':
            if 'file' not in files:
                return pcs_error(31063, 'upload file not found')
            content = files['file']
        else:
            blocks = json.loads(form.get('param', '{}')).get('block_list', [])
            store = {}
            for d, _, fs in os.walk(root):
                for f in fs:
                    data = open(os.path.join(d, f), 'rb').read()
                    store[hashlib.md5(data).hexdigest()] = data
            if not blocks or any(b not in store for b in blocks):
                return pcs_error(31363, 'block miss in superfile2')
            content = b''.join(store[b] for b in blocks)
        if os.path.exists(root + path) and q.get('ondup') != 'overwrite':
            base, ext = os.path.splitext(path)
            path = '%s_%s%s' % (base, time.strftime('%Y%m%d%H%M%S'), ext)
        os.makedirs(os.path.dirname(root + path), exist_ok=True)
        open(root + path, 'wb').write(content)
        return 200, pcs_meta(root, path)
    return pcs_error(3, 'Unsupported openapi method')


def parse_multipart(body, ctype):
    form, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return form, files
    for part in body.split(b'--' + m.group(1).encode())[1:-1]:
        head, _, data = part.partition(b'\r\n\r\n')
        data = data[:-2] if data.endswith(b'\r\n') else data
        name = re.search(rb'name="([^"]*)"', head)
        if name is None:
            continue
        if re.search(rb'filename="', head):
            files[name.group(1).decode()] = data
        else:
            form[name.group(1).decode()] = data.decode('utf-8')
    return form, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, status, body, ctype):
        if isinstance(body, str):
            body = body.encode(CHARSET if ctype == 'text/html' else 'utf-8')
            ctype += '; charset=' + (CHARSET if ctype == 'text/html' else 'utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_POST(self):
        self.do_GET()

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        p = url.path
        if p.startswith('/rest/2.0/pcs/'):
            q = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
            ctype = self.headers.get('Content-Type', '')
            if ctype.startswith('multipart/form-data'):
                form, files = parse_multipart(body, ctype)
            else:
                form, files = dict(urllib.parse.parse_qsl(body.decode('utf-8'))), {}
            status, answer = pcs(self, p.rsplit('/', 1)[-1], q, form, files)
            if isinstance(answer, bytes):
                return self.send(status, answer, 'application/octet-stream')
            return self.send(status, json.dumps(answer, ensure_ascii=False), 'application/json')
        if p == '/onlineconfig':
            site = 'http://' + self.headers.get('Host', '127.0.0.1')
            text = open(OPTS['config'], encoding='utf-8').read().replace('{site}', site)
            return self.send(200, text, 'application/json')
        m = re.fullmatch(r'/cover/(c?\d+)\.png', p)
        if m:
            return self.send(200, png(m.group(1)), 'image/png')
        m = re.fullmatch(r'/audio/(\d+)/(\d+)\.wav', p)
        if m and chapter(int(m.group(1)), int(m.group(2))):
            return self.send(200, audio(int(m.group(1)), int(m.group(2))), 'audio/wav')
        html = None
        if p == '/':
            html = home()
        elif p == '/search.asp':
            html = search(url.query)
        elif p.startswith('/guard/'):
            html = guard(p[len('/guard'):])
        else:
            m = re.fullmatch(r'/category/(\d+)_(\d+)\.html', p) or re.fullmatch(r'/book/(\d+)\.html', p) \
                or re.fullmatch(r'/play/(\d+)/(\d+)\.html', p)
            if m:
                args = [int(g) for g in m.groups()]
                html = {'c': category, 'b': detail, 'p': chapter}[p[1]](*args)
        # the site answers a missing page with 200 and its not-found text
        self.send(200, html or page(NOT_FOUND, '<h1>%s</h1>\n' % NOT_FOUND), 'text/html')


def main(argv):
    port = int(argv[1])
    if '--config' in argv:
        OPTS['config'] = os.path.abspath(argv[argv.index('--config') + 1])
    OPTS['pcs_dir'] = argv[argv.index('--pcs-dir') + 1] if '--pcs-dir' in argv else tempfile.mkdtemp(prefix='pcs')
    os.makedirs(OPTS['pcs_dir'], exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('serving on http://127.0.0.1:%d (pcs files in %s)' % (port, OPTS['pcs_dir']), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main(sys.argv)

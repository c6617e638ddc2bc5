#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources from the text in data/.
Usage: python3 tools/build_data.py   (from any folder)"""
import os, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC, OUT = os.path.join(ROOT, 'data'), os.path.join(ROOT, 'src', 'main', 'resources')


def lines(name):
    for l in open(os.path.join(SRC, name), encoding='utf-8'):
        l = l.rstrip('\r\n')
        if l.strip() and not l.startswith('#'):
            yield l


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def utf(s):  # DataOutputStream.writeUTF (modified UTF-8)
    b = s.encode('utf-8').replace(b'\0', b'\xc0\x80')
    return struct.pack('>H', len(b)) + b


def strings():
    d = dict((int(i), t) for i, t in (l.split('\t', 1) for l in lines('strings.txt')))
    n = max(d) + 1
    write('t.bin', struct.pack('>i', n) + b''.join(utf(d.get(i, 's%d' % i)) for i in range(n)))


def tables():
    t, cur = {}, None
    for l in lines('fe.txt'):
        if l[0].isalpha():
            cur = t[l] = []
        else:
            cur.append([int(v) for v in l.split()])
    items, hire = t['items'], t['hire'][0]

    def table(rows):
        cols = len(rows[0]) if rows else 0
        return struct.pack('bb', len(rows), cols) + b''.join(struct.pack('%db' % cols, *r) for r in rows)
    prices = [r[7] for r in items] + hire
    write('fe', table([r[:7] for r in items]) + struct.pack('>b%dh' % len(prices), len(prices), *prices)
          + table(t['base']) + table(t['growth']) + table(t['unused']))


def png(w, h, cells, cw, inset=0, frame=0):
    """Indexed PNG of len(cells) cells of cw x h side by side; cells are ARGB ints."""
    pal = [0] + sorted(set(cells))
    rows = b''
    for y in range(h):
        row = bytearray(w)
        for x in range(w):
            lx, c = x % cw, x // cw
            if c >= len(cells):
                continue
            ins = min(lx, y, cw - 1 - lx, h - 1 - y)
            if ins >= inset and (not frame or ins < inset + frame):
                row[x] = pal.index(cells[c])
        rows += b'\0' + bytes(row)

    def chunk(k, d):
        return struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in pal))
            + chunk(b'tRNS', bytes(c >> 24 for c in pal)) + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


def argb(s):
    return int(s, 16) | (0xff000000 if len(s) == 6 else 0)


def sp(n, w, h, seqs=None):
    d = bytes([n, w, h]) + bytes(v for i in range(n) for v in (i, 0)) + b'\0'  # cells, align
    if not seqs:
        return d + b'\0'
    return d + bytes([len(seqs), 4]) + b''.join(bytes([1, s]) for s in seqs)  # one-frame sequences


def sprites():
    for l in lines('sprites.txt'):
        f = l.split()
        opt = dict(o.split('=') for o in f if '=' in o)
        ins, frm = int(opt.get('inset', 0)), int(opt.get('frame', 0))
        if f[0] == 'png':
            w, h = int(f[2]), int(f[3])
            write(f[1] + '.png', png(w, h, [argb(f[4])], w, ins, frm))
            continue
        n, w, h = int(f[2]), int(f[3]), int(f[4])
        cols = [argb(c) for c in f[5].split(',')]
        seqs = [int(s) for s in opt['seq'].split(',')] if 'seq' in opt else None
        write(f[1] + '.sp', sp(n, w, h, seqs))
        write(f[1] + '.png', png(n * w, h, (cols * n)[:n] if len(cols) == 1 else cols, w, ins, frm))


def maps():
    tiles, maps = {}, {}
    for l in lines('maps.txt'):
        f = l.split()
        if f[0] == 'tile':
            tiles[f[1]] = (len(tiles), int(f[2]), argb(f[3]))
        elif f[0] == 'map':
            cur = maps[int(f[1])] = ([], [])
        elif f[0][0].isdigit():
            cur[1].append([int(v) for v in f])
        else:
            cur[0].append([tiles[c][0] for c in l])
    t = sorted(tiles.values())
    write('map.prop', bytes([len(t)] + [v[1] for v in t]))
    write('map.sp', sp(len(t), 24, 24))
    write('map.png', png(24 * len(t), 24, [v[2] for v in t], 24))
    for i, (rows, units) in maps.items():
        write('m%d' % i, bytes([len(rows[0]), len(rows)] + sum(rows, []) + [0]))
        p = bytearray([len(units)])
        for uid, kind, lv, side, hide, wpn, arm, acc, drop, x, y in units:
            p += bytes([1, kind, uid, lv, side, 0, hide, 0, 0, wpn, arm, acc, drop, 0, x, y])
        write('p%d' % i, bytes(p))


def music():
    trk = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\0'  # tempo 120, one bar of rest, end
    for name in lines('music.txt'):
        write(name + '.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    strings(); tables(); sprites(); maps(); music()
    write('1.pak', b'\0\0')

#!/usr/bin/env python3
# Writes the game's resources (placeholder images and data tables) into src/main/resources.
import os, struct, zlib
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
os.makedirs(OUT, exist_ok=True)
def put(name, data):
    with open(OUT + name, 'wb') as f: f.write(data)
def H(*v): return struct.pack('>%dh' % len(v), *v)
def I(*v): return struct.pack('>%di' % len(v), *v)
def U(s): b = s.encode('utf-8'); return struct.pack('>H', len(b)) + b
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
def png(name, w, h, *spans):  # spans: (width, 0xRRGGBBAA) side by side
    row = b'\0' + b''.join(struct.pack('>I', c) * n for n, c in spans)
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))

# Placeholder images: name, width, height, colour (RRGGBBAA); strips of N cells are N equal cells.
for line in '''x6_logo 120 60 c08030ff|x6_2009 120 16 806040ff|cover_0 200 60 40406080|cover_1 200 60 c0a060c0
cover_2 120 360 ffffff60|cover_3 360 360 203040ff|xuetiaokuang 110 14 404040ff|tongxiang 40 40 6080a0ff
bottom_ui 360 30 303030ff|xuetiao 100 10 e03030ff|lianzhanshuzi 160 20 ffd040ff|lianzhanshuzi1 160 20 ffa040ff
heibanmohu 60 30 00000080|uiheiban 60 30 000000c0|xiaobinxuetiao 80 6 40c040ff|cross 8 8 ffffffff
bossHp 80 10 ffffffff|jinengbiankuang 28 28 a08040ff|jinengtubiao 408 24 4080c0ff|UIshuzi 114 7 ffffffff
xiaoshitou 12 12 8080ffff|shengji 40 16 ffff00ff|shanbi 24 12 c0c0c0ff|num0 80 12 ffffffff|num1 80 12 ffff40ff
num3 80 12 ff4040ff|combo 40 16 ffa000ff|ui_bg1 31 20 705030ff|zhuUIwenzi 150 16 e0c090ff
shuxingUIwenzi 320 16 e0c090ff|zhuUIwenzi1 150 16 c0a070ff|qian 12 12 ffd000ff|ui_bg0 31 20 a07040ff
wupinzongtubiao 192 18 806040ff|wenhao 16 16 808080ff|shouzhi 12 12 ffffffff|weaponIcon 128 16 c0c0c0ff
2 128 16 a0a0d0ff|3 128 16 d0a0a0ff|shuxingtubiao 64 16 a0d0a0ff|buchongwupin 64 16 d04040ff
shiquwupin 80 16 40d0d0ff|wupinxuanzhonghoutubiao 192 18 c09060ff|lianhuawupin 64 16 d040d0ff
insetEmpty 17 17 404040ff|UIshuzilv 114 7 40ff40ff|UIshuzihong 114 7 ff4040ff|shangxiajiantou 14 7 ffffffff
a_rolehead01 64 80 6080a0ff'''.replace('\n', '|').split('|'):
    n, w, h, c = line.split()
    png('/%s.png' % n, int(w), int(h), (int(w), int(c, 16)))
for i in range(2, 10): png('/shenqi%d.png' % i, 48, 48, (48, 0xd0b040ff))
png('/t.png', 32, 16, (16, 0x507050ff), (16, 0x303030ff))  # tile 0 floor, tile 1 wall

# Animation bank /a: one entry per type 0..99; every entry has 40 sequences of 4 one-tick frames.
KIND = {15: 'h', 30: 'b', 38: 'b', 63: 'b', 64: 'b', 69: 'b', 70: 'b', 71: 'b', 65: 'p', 66: 'p', 88: 'l', 89: 'g'}
for t in (2, 24, 27, 28, 29, 32, 35): KIND[t] = 'e'
for t in (57, 58, 59, 68): KIND[t] = 'c'
for t in (3, 5, 11, 16, 20, 22, 54, 55, 84, 85, 86, 87, 98): KIND[t] = 'o'
LOOK = {'h': (16, 32, 0x3060e0ff, 0), 'e': (16, 24, 0xd03030ff, 0), 'b': (32, 48, 0x8030a0ff, 0),
        'p': (16, 16, 0xc0a020ff, 0), 'c': (10, 10, 0x40e080ff, 0), 'o': (8, 8, 0xff8000ff, 0),
        'l': (16, 20, 0x808080ff, 0xffffffff), 'g': (64, 32, 0x802020ff, 0x20e020ff), 'n': (1, 1, 0, 0)}
for k, (w, h, c, c2) in LOOK.items():
    png('/a_%s.png' % k, w, h, *([(w // 2, c), (w // 2, c2)] if c2 else [(w, c)]))
def anim(k):
    w, h, c, c2 = LOOK[k]
    n = 2 if c2 else 1  # two-state kinds: animation 0 shows the left half, the others the right half
    cw = w // n
    d = U('/a_%s.png' % k) + b'\0' + I(n) + b''.join(I(i * cw, 0, cw, h) for i in range(n))
    d += bytes([n]) + b''.join(b'\0\0\1' + H(i, 0, -cw // 2, 2 - h) for i in range(n))
    return d + bytes([40]) + b''.join(b'\0\4' + bytes([min(s, n - 1), 4]) * 4 + H(0, 0) for s in range(40))
put('/a', H(100) + b''.join(H(len(e)) + e for e in (anim(KIND.get(t, 'n')) for t in range(100))))

# Tables: a leading short (column count), then rows.
put('/e', H(150, *[0] * 150))
put('/in.bin', H(2) + b''.join(U('weapon %d' % i if i < 9 else 'armour %d' % i) + U('equipment %d' % i) for i in range(25)))
put('/dn.bin', H(2) + b''.join(U('item %d' % i) + U('item text %d' % i) for i in range(8)))
put('/ss.bin', H(2) + b''.join(U('stone %d' % i) + U('stone text %d' % i) for i in range(4)))
put('/jn.bin', H(2) + b''.join(U('skill %d' % i) + U('skill text %d' % i) for i in range(17)))
put('/dd.bin', H(2) + H(100, 100) * 8)                      # price, power
put('/sd.bin', H(4) + H(100, 0, 0, 30) * 4)                 # price, -, -, power (chance %)
put('/jd.bin', H(7) + H(-1, 0, -1, 0, 100, 10, 5) + H(0, 1, -1, 0, 100, 10, 5)  # links, levels, base %,
    + H(-1, 0, -1, 0, 100, 10, 5) * 15)                     # % per level, cap; skill 1 needs skill 0 at 1
put('/rd.bin', H(6) + b''.join(H(500 + 50 * l, 290 + 10 * l, 5 + l, 5, 5, 6) for l in range(1, 101)))
put('/id.bin', H(8) + b''.join(I(10 * (i + 1) if i < 9 else 0, 0 if i < 9 else 5 * (i - 8), 0, 0, 0, 2, 100 * (i + 1), 0) for i in range(25)))
put('/jyd.bin', H(99) + I(*[500 * l for l in range(1, 100)]))
put('/rc.bin', H(7, 1, -50, -60, 100, 110, 4, 0) * 32)         # hero: frame, x, y, w, h, knockback, pause
put('/ed.bin', H(96) + I(1000, 0, 60) * 96)                  # enemies, levels 4..99: hp, defence, attack
put('/ec.bin', H(5, 1, -30, -50, 60, 70) * 12)               # melee types 0-3 x 3 facings
put('/bc.bin', H(5, 1, -40, -60, 80, 100) * 7)                # boss types 0-6
put('/bd.bin', H(70) + H(96, 120, 288, 120, 192, 160, 96, 260, 288, 260) * 7)
for n in ('magicCircle', 'boom1'):
    put('/%s.par' % n, I(-4, 4, -4, 4, -2000, 2000, -2000, 2000, 0, 0, 2, 2, 0, 100, 1000, 100, 200,
                        0, 0x7fffffff, 0xffff00, 0xff8000, 0xff0000, 20, 16, 0, 0, 0, 10, 1))
def midi(note):
    trk = bytes([0, 0x90, note, 64, 0x60, 0x80, note, 0, 0, 0xff, 0x2f, 0])
    return b'MThd' + I(6) + H(0, 1, 96) + b'MTrk' + I(len(trk)) + trk
tracks = [midi(n) for n in (60, 64, 67, 72)]
offs = [sum(len(t) for t in tracks[:i]) for i in range(5)]
put('/s.bin', I(5, *offs) + b''.join(tracks))

# Maps /b<n>: one record each; item 0 a tile grid, item 1 the collision grid (0 solid).
def bmap(cols, rows, walls):
    solid = [[c in (0, cols - 1) or r in (0, rows - 1) or (c, r) in walls for c in range(cols)] for r in range(rows)]
    d = b'\0' + I(0x203020) + bytes([16, 16, cols, rows]) + H(2)
    d += b'\2' + U('/t.png') + b'\0' + b''.join(H(int(s)) for row in solid for s in row)
    return H(0) + d + b'\3' + U('') + b'\0' + bytes(0 if s else 1 for row in solid for s in row)
put('/b6', bmap(40, 24, {(20, r) for r in range(5, 10)}))
put('/b5', bmap(24, 24, set()))

# Scenes /s<n>: record 0 of each. Script words: a command is (byte length, event, operands...).
# Level 60 (New game): a dialog on entry; the lever (sprite 7) opens the gate (sprite 8), and the open
# gate leads to level 50 (levels stay below 61, the size of GameMenuScreen.levelFlags). Level 50: its
# first entry runs event 61, which takes back the full skills of a new game; its six enemies give the
# exp of level-ups, and so skill points. When the boss stops, event 63 asks the full-version
# activation; only with it does the script go on.
def cmd(ev, *a): return [2 * (1 + len(a)), ev] + list(a)
def cond(k1, v1, op, k2, v2): return [0, k1, v1, op, k2, v2]
def trig(keys, code): return bytes([len(keys)] + keys) + H(2 * len(code)) + H(*code)
def sprite(t, x, y, flags, anim=0, stats=(), hit=(-8, -24, 16, 24), atk=(-60, -60, 120, 120)):
    return H(28 + 2 * len(stats)) + bytes([t, anim, 0]) + I(flags) + b'\0' + H(x, y, *hit) + H(*atk) + H(*stats)
def scene(name, mapid, sprites, strings, triggers):
    bits = [0, 0]
    for s in sprites: bits[s[2] // 64] |= 1 << s[2] % 64
    return (H(0) + U(name) + H(mapid) + b'\2' + struct.pack('>QQ', *bits) + b'\1\1' + H(len(strings))
            + b''.join(U(s) for s in strings) + H(len(sprites)) + b''.join(sprites) + H(0, len(triggers)) + b''.join(triggers))
HERO, ENEMY, BOSS, POT = 8 | 4 | 0x20, 12 | 0x800, 12 | 0x800 | 0x10000, 12 | 0x800 | 0x1000
dialog = lambda who, text: cmd(27, 0, 0, 0, who, 0, text)
goto = lambda level: cmd(26, 0, level, 0, -1, 0, -1, 0, -1, 0, 0)
put('/s6', scene('level 60', 60, [
    sprite(15, 48, 192, HERO, 1), sprite(2, 200, 100, ENEMY, 1, (0, 1, 48)),
    sprite(24, 260, 260, ENEMY, 1, (0, 1, 48)), sprite(27, 330, 180, ENEMY, 1, (1, 1, 48)),
    sprite(65, 120, 80, POT), sprite(66, 120, 300, POT), sprite(57, 160, 192, 12),
    sprite(88, 480, 100, 12 | 0x8000, 0, (0, 0, 0, 0, 0, 0, 0, 0, 8)), sprite(89, 600, 192, 12)],
    ['战子云', '前方有敌人。|拉动机关（5键）打开大门，|再走进门去。'], [
    trig([1], cond(2, 1, 0, 0, 0) + [2] + dialog(0, 1) + cmd(1, 2, 1, 0, 1)),
    trig([4], cond(1, 1, 0, 0, 89) + [2] + cmd(10, 2, 3, 0, 8)
         + cmd(4, 0, *cond(2, 3, 0, 0, 1), 0, 1, *goto(50), 0, 0))]))
put('/s5', scene('level 50', 50, [sprite(15, 192, 320, HERO, 0), sprite(30, 192, 160, BOSS, 1, (), (-16, -46, 32, 46)),
    sprite(2, 60, 260, ENEMY, 1, (0, 1, 48)), sprite(24, 330, 260, ENEMY, 1, (0, 1, 48)),
    sprite(27, 60, 60, ENEMY, 1, (1, 1, 48)), sprite(2, 330, 60, ENEMY, 1, (0, 1, 48)),
    sprite(24, 100, 180, ENEMY, 1, (0, 1, 48)), sprite(2, 290, 180, ENEMY, 1, (0, 1, 48))],
    ['战子云', '击败了首领！'], [
    trig([1], cond(2, 5, 0, 0, 0) + [2] + cmd(61) + cmd(1, 2, 5, 0, 1)),
    trig([11], cond(1, 1, 0, 0, 30) + [2] + cmd(63, 2, 4)
         + cmd(4, 0, *cond(2, 4, 5, 0, 1), 0, 2, *dialog(0, 1), *goto(60), 0, 0))]))

#!/usr/bin/env python3
"""Writes the game's resources in their plainest working form: blank placeholder
art of the sizes the code draws, the text tables, the sine/tangent table and short
sounds. Run it from this folder: python3 make_resources.py"""
import math, os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def png(w, h, rgb):
    """An 8-bit indexed PNG of one flat colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    rows = b''.join(b'\0' + b'\0' * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', struct.pack('>I', rgb)[1:]) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def archive(name, entries):
    """BinImageArchive: bias 0, offset count, offsets (the last one is the end), data."""
    offsets, pos = [], 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    data = struct.pack('>BH', 0, len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets) + b''.join(entries)
    write(name, data)


def images(name, count, rgb, sizes={}, size=(8, 8)):
    archive(name, [png(*sizes.get(i, size), rgb) for i in range(count)])


def text_table(lines):
    """TextTable: line count, line lengths in chars, byte count, UTF-8 text."""
    text = ''.join(lines).encode('utf-8')
    return struct.pack('>H', len(lines)) + bytes(len(l) for l in lines) + struct.pack('>i', len(text)) + text


def sound(seconds=0.2, freq=660):
    """A .b sound: media type 0 (audio/x-wav), then a short 8 kHz tone."""
    rate, n = 8000, int(8000 * seconds)
    pcm = bytes(128 + int(40 * math.sin(2 * math.pi * freq * i / rate)) for i in range(n))
    wav = (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
           + b'data' + struct.pack('<I', n) + pcm)
    return b'\0' + wav


def write(name, data):
    path = os.path.join(HERE, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


ABOUT = ['忍龙', '横版动作游戏', '240x320 MIDP 2.0']
HELP = ['4、6键：行走', '1、2、3键：跳跃', '方向键：浏览地图', '5键：挥剑攻击', '8键：忍术（消耗忍力）',
        '左软键：暂停菜单', '道具：']
for n, text in enumerate(['飞镖：忍术武器', '回力镖：忍术武器', '飞火轮：忍术武器', '缠火轮：护身火轮', '回旋斩：忍术武器',
                          '蓝忍：忍力+10', '红忍：忍力+5', '钱袋：分数+500', '大钱袋：分数+1000', '血壶：体力+3',
                          '时间静止：敌人无法行动', '生命']):
    HELP += ['img:%d' % n, text]
DIALOG = ['%d*对话%d' % (k, k) for k in range(86)]

sine = [round(math.sin(math.radians(d)) * 1024) for d in range(91)]
tangent = [round(math.tan(math.radians(d)) * 1024) for d in range(90)]

images('load', 12, 0x406080, {7: (64, 64), 9: (240, 8), 10: (240, 8), 11: (240, 8)})
archive('raw', [text_table(ABOUT), text_table(DIALOG), text_table(HELP),
                struct.pack('>91H', *sine) + struct.pack('>90H', *tangent)])
images('small', 83, 0x808080, {27: (20, 20), 32: (99, 11), 36: (96, 9), 37: (89, 11), 45: (87, 30), 47: (48, 9), 49: (80, 11),
                              48: (96, 30), 50: (99, 13), 61: (52, 20), 80: (92, 30)})
images('cover', 42, 0x305070, {13: (100, 24), 29: (64, 208)})
images('piantounew', 72, 0x604040)
for name, count in [('rolepics', 113), ('rolepicm', 151), ('rolepicb', 29), ('enemydaobing', 17), ('enemydaozei', 13),
                    ('enemygedoujia', 19), ('enemybaimanren', 12), ('enemyhouzi', 19), ('enemyfeidaobing', 16),
                    ('enemybianfu', 3), ('boss01', 18), ('boss02', 19)]:
    images(name, count, 0xa05050)
images('misc', 12, 0xc0c0c0, {0: (24, 48)})
archive('onedata', [b'\0' * 9 for _ in range(21)])
# every sprite frame: one 24x48 box from misc[0] (picBin 20), feet at the frame's anchor
archive('roledata', [struct.pack('>BhhhhHBhh', 1, 24, 48, 12, 48, 0, 20, 0, 0) for _ in range(439)])
images('newmappic', 82, 0x6a5030, size=(24, 24))
images('newmappic02', 119, 0x506a30, size=(24, 24))
images('newmappic03', 69, 0x30506a, size=(24, 24))
images('miscmap', 11, 0xb0a040, size=(24, 24))
archive('mapdh', [])

# Maps 0-22: 140x15 cells of 24 px. Ground from the hero's start row down; the map's enemies
# (tileSet 3, kind 20 + unit kind) and item lamps (kind 1, item id); at the right end the event
# cell whose slot is the next stage id (map m is stage id m + 1, the prologue is map 22). The
# chapter maps have a pit at columns 40-44.
START_ROW = [13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 12, 14, 12, 13]
NEXT = {0: 2, 1: 3, 2: 4, 3: 5, 4: 6, 6: 8, 7: 9, 8: 10, 9: 20, 10: 12, 11: 13, 12: 14, 13: 15, 14: 16,
        16: 18, 17: 19, 18: 21}
# the arenas (2-3, 5-3) have a ledge under each of the code's spawn points above the ground;
# boss stages 20 and 21 have steps up to the crystal and the flying boss
LEDGES = {5: [(1656, 174), (1959, 150), (1675, 281), (1870, 281)], 15: [(2516, 225), (2761, 202)],
          19: [(348, 260), (276, 212), (216, 164)], 20: [(300, 308), (250, 260), (200, 212)]}
COLS, ROWS = 140, 15
grids, objects, slots = [], [], []
for m in range(23):
    row = START_ROW[m]
    pit = range(40, 45) if m < 19 else []
    ground = [(row + r) * COLS + c for r in range(ROWS - row) for c in range(COLS) if c not in pit]
    ground += [y // 24 * COLS + x // 24 + d for x, y in LEDGES.get(m, []) for d in (-1, 0, 1)]
    grids.append(struct.pack('>bHHH', 1, COLS, ROWS, len(ground)) + b''.join(struct.pack('>Hb', cell, 0) for cell in ground))
    tile_set = 0 if m == 22 else 1
    items = [struct.pack('>HBbhh', 0, tile_set, -1, 24 * c, 24 * row) for c in range(COLS) if c not in pit]
    items += [struct.pack('>HBbhh', 0, tile_set, -1, (x // 24 + d) * 24, y // 24 * 24) for x, y in LEDGES.get(m, []) for d in (-1, 0, 1)]
    if m < 19 or m == 22:
        items += [struct.pack('>HBbbhh', 0, 3, 22, 3, x, 24 * row + 20) for x in (700, 1400, 2100, 2700)]
        items += [struct.pack('>HBbbhh', 1, tile_set, 1, item, x, 24 * row - 50) for item, x in ((7, 500), (9, 930), (0, 1200))]
    objects.append(struct.pack('>HHHi', len(items), COLS * 24, ROWS * 24, 0x5080c0) + b''.join(items))
    exit_cells = [(row - r) * COLS + COLS - 2 for r in range(3)] if m in NEXT else []
    slots.append(struct.pack('>bHHH', 1, COLS, ROWS, len(exit_cells))
                 + b''.join(struct.pack('>HHB', cell, NEXT[m], 0) for cell in exit_cells))
archive('newmapdata', grids + [b''] * 21 + objects + slots)
write('logo/hotG.png', png(22, 20, 0xff4000))
write('logo/last.png', png(240, 100, 0x203040))
for name in ['cover', 'huolun', 'bg01', 'bg02', 'bg_01', 'bg_02', 'boss', 'end', 'reworkend', 'jq_2',
             'juqing01', 'juqing02', 'juqing03', 'over']:
    write(name + '.b', sound())

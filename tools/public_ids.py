#!/usr/bin/env python3
"""Pins aapt's resource ids to the values the R classes hold.

Writes target/res-ids/values/public.xml (every resource that src/main/res defines, at its R value)
and target/res-ids/values/ids.xml (every view id of R), so that the table aapt builds and R agree.
"""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
OUT = os.path.join(ROOT, 'target/res-ids/values')
R_FILES = ['src/main/java/com/welmerex/imobii/client/R.java',
           'src/main/java/com/welmerex/gaea/client/base/R.java']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'attr': 'attr', 'bool': 'bool',
              'integer': 'integer', 'drawable': 'drawable'}

values = {}
for path in R_FILES:
    kind = None
    for line in open(os.path.join(ROOT, path), encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
        if m:
            values.setdefault((kind, m.group(1)), int(m.group(2), 0))

defined = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        text = open(os.path.join(RES, folder, name), encoding='utf-8').read()
        for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*\bname="[^"]+"[^>]*)>', text):
            item_type = re.search(r'\btype="(\w+)"', attrs)
            kind2 = item_type.group(1) if tag == 'item' and item_type else VALUE_TAGS.get(tag)
            if kind2:
                defined.add((kind2, re.search(r'\bname="([^"]+)"', attrs).group(1)))
defined |= {k for k in values if k[0] == 'id'}

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in values:
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, values[(kind, name)]))
    out.write('</resources>\n')
with open(os.path.join(OUT, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(k for k in values if k[0] == 'id'):
        out.write('  <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')

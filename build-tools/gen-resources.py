#!/usr/bin/env python3
"""Developer tool: adds to src/main/res each string and drawable that the Kotlin sources name and
the res folder lacks. Strings are plain English made from the resource name; a string that the
code formats with arguments gets one %N$s placeholder for each. Drawables are one solid shape,
a small PNG in a colour made from the name. Entries already in src/main/res are kept as they are.

Run from the project root: python3 build-tools/gen-resources.py
"""
import glob, hashlib, os, re, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
STRINGS = os.path.join(RES, 'values/strings.xml')


def sources():
    for path in glob.glob(os.path.join(ROOT, 'src/main/java/**/*.kt'), recursive=True):
        with open(path, encoding='utf-8') as f:
            yield f.read()


def argument_count(text, end):
    """Arguments after `R.string.x` inside the call that holds it: counts top-level commas."""
    i, depth, count = end, 0, 0
    while i < len(text) and text[i] in ' \t\n':
        i += 1
    if i >= len(text) or text[i] != ',':
        return 0
    while i < len(text):
        c = text[i]
        if c in '([{':
            depth += 1
        elif c in ')]}':
            if depth == 0:
                return count
            depth -= 1
        elif c == ',' and depth == 0:
            count += 1
        i += 1
    return count


def english(name):
    words = name.replace('_', ' ').strip()
    return words[:1].upper() + words[1:]


def escape(text):
    return text.replace('&', '&amp;').replace('<', '&lt;').replace("'", "\\'").replace('"', '\\"')


def png(path, rgb, size=48):
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def main():
    strings, drawables = {}, set()
    for text in sources():
        for m in re.finditer(r'\bR\.string\.([A-Za-z0-9_]+)', text):
            call = re.search(r'(stringResource|getString)\(\s*(id\s*=\s*)?$', text[max(0, m.start() - 40):m.start()])
            count = argument_count(text, m.end()) if call else 0
            strings[m.group(1)] = max(strings.get(m.group(1), 0), count)
        drawables.update(re.findall(r'\bR\.drawable\.([A-Za-z0-9_]+)', text))
    os.makedirs(os.path.dirname(STRINGS), exist_ok=True)
    existing = open(STRINGS, encoding='utf-8').read() if os.path.exists(STRINGS) else \
        '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n'
    have = set(re.findall(r'<string name="([^"]+)"', existing))
    lines = []
    for name in sorted(strings):
        if name in have:
            continue
        value = escape(english(name))
        if strings[name]:
            value += ': ' + ', '.join(f'%{i}$s' for i in range(1, strings[name] + 1))
        lines.append(f'    <string name="{name}">{value}</string>\n')
    with open(STRINGS, 'w', encoding='utf-8') as f:
        f.write(existing.replace('</resources>', ''.join(lines) + '</resources>'))
    os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
    for name in drawables:
        if not glob.glob(os.path.join(RES, 'drawable*', name + '.*')):
            digest = hashlib.md5(name.encode()).digest()
            png(os.path.join(RES, 'drawable', name + '.png'), (40 + digest[0] % 160, 40 + digest[1] % 160, 40 + digest[2] % 160))
    print(f'{len(lines)} strings added, {len(strings)} named')


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Copies src/main/java and stubs/ into target/app-src, leaving out the files listed in left-out.txt.
2. Unpacks every AAR that Maven copied into target/aars: classes into target/classes (main) or
   target/test-classes (test-only AARs), res folders into target/aar-res (made readable by aapt v1
   and by the API 29 framework-res it links against).
3. Writes the merged manifest (the app's manifest plus the AARs' <activity> elements), runs
   Debian's aapt to make R.java for the app and every library package, and the resource table.
4. Writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.ai.assistance.operit'
# sub-packages of the app whose code imports R from its own package
APP_SUB_PACKAGES = ['com.ai.assistance.operit.terminal']


def left_out():
    names = set()
    with open(os.path.join(base, 'left-out.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                names.add(line.split()[0])
    return names


def copy_sources():
    dst = os.path.join(target, 'app-src')
    skip = left_out()
    wanted = {}
    # the app's sources, and the stand-ins for outside code in stubs/
    for src in (os.path.join(base, 'src/main/java'), os.path.join(base, 'stubs')):
        for root, _, files in os.walk(src):
            for name in files:
                rel = os.path.relpath(os.path.join(root, name), base)
                if rel not in skip and name.endswith(('.kt', '.java')):
                    wanted[os.path.relpath(os.path.join(root, name), src)] = os.path.join(root, name)
    # drop files that are no longer wanted, copy changed ones (keeps incremental builds cheap)
    for root, _, files in os.walk(dst):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), dst)
            if rel not in wanted:
                os.remove(os.path.join(root, name))
    for rel, s in wanted.items():
        d = os.path.join(dst, rel)
        if not os.path.exists(d) or os.path.getmtime(d) < os.path.getmtime(s) or os.path.getsize(d) != os.path.getsize(s):
            os.makedirs(os.path.dirname(d), exist_ok=True)
            shutil.copy2(s, d)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z0-9_]+)', out)), set(re.findall(r' android:([a-z]+/[A-Za-z0-9_.]+):', out))


def fix_res(folder, attrs, resources):
    """aapt v1 and the API 29 framework: drop what they can't read."""
    for path in glob.glob(os.path.join(folder, '**/*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                     lambda m: m.group(0) if m.group(1) in attrs else '', new)
        new = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>',
                     lambda m: m.group(0) if m.group(1) in attrs else '', new)
        new = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                     lambda m: m.group(0) if m.group(1) in attrs else '', new)
        new = re.sub(r'<item[^>]*>\s*@android:([a-z]+/[A-Za-z0-9_.]+)\s*</item>',
                     lambda m: m.group(0) if m.group(1) in resources else '', new)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def unpack_aars():
    main = {os.path.basename(p) for p in glob.glob(os.path.join(target, 'aars/main/*.aar'))}
    every = sorted(glob.glob(os.path.join(target, 'aars/all/*.aar')))
    attrs, resources = framework_attrs()
    res_dirs, packages, activities = [], [], []
    stamp_dir = os.path.join(target, 'aar')
    for aar in every:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(stamp_dir, name)
        classes = os.path.join(target, 'classes' if name + '.aar' in main else 'test-classes')
        if not os.path.exists(out + '.done'):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs/*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith('module-info.class') or member.startswith('META-INF/MANIFEST.MF'):
                                continue
                            z.extract(member, classes)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_res(os.path.join(out, 'res'), attrs, resources)
            open(out + '.done', 'w').close()
        manifest = os.path.join(out, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            with open(manifest, encoding='utf-8') as f:
                text = f.read()
            pkg = re.search(r'package="([^"]+)"', text)
            if pkg:
                packages.append(pkg.group(1))
            activities += re.findall(r'<activity\b[^>]*?/>|<activity\b.*?</activity>', text, re.S)
        if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
    return res_dirs, packages, activities


def merged_manifest(activities):
    with open(os.path.join(base, 'src/main/AndroidManifest.xml'), encoding='utf-8') as f:
        text = f.read()
    text = text.replace('</application>', '\n'.join(activities) + '\n</application>')
    text = re.sub(r'\s+tools:[A-Za-z]+="[^"]*"', '', text)
    out = os.path.join(target, 'merged/AndroidManifest.xml')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write(text)
    return out


def run_aapt(manifest, res_dirs, packages):
    gen = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    extra = sorted(set(p for p in packages + APP_SUB_PACKAGES if p != APP_PACKAGE))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(base, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk, '--extra-packages', ':'.join(extra)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    return apk


def test_config(manifest, apk):
    folder = os.path.join(target, 'test-config/com/android/tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={manifest}\n')
        f.write(f'android_resource_apk={apk}\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    os.makedirs(os.path.join(target, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(target, 'test-classes'), exist_ok=True)
    copy_sources()
    res_dirs, packages, activities = unpack_aars()
    manifest = merged_manifest(activities)
    apk = run_aapt(manifest, res_dirs, packages)
    test_config(manifest, apk)

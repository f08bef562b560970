#!/usr/bin/env python3
"""Prepares what `mvn` needs before it runs (run it from the project's root, after any change to
pom.xml, src/main/res, the manifest or tools/excluded-sources.txt; README's command runs it).

1. Android AARs: Maven puts no AAR on a class path. Every AAR in the dependency tree is fetched,
   and its classes.jar (with libs/*.jar) is written into the local repository as the artifact's
   .jar, recorded as installed locally; its res/, R.txt and manifest go to target/prep/aar/.
2. Resources: Debian's aapt compiles src/main/res with the libraries' res into
   target/prep/resources.ap_, giving each resource the id that the checked-in R classes name
   (a generated public.xml). R classes are written for each library package.
3. Sources: target/prep/src mirrors src/main/java less the files listed in
   tools/excluded-sources.txt (links, so edits show at once).
4. target/prep/test-config/com/android/tools/test_config.properties for Robolectric.
"""
import hashlib, os, re, shutil, subprocess, sys, tempfile, zipfile
from xml.sax.saxutils import escape

ROOT = os.getcwd()
PREP = os.path.join(ROOT, 'target', 'prep')
M2 = os.path.expanduser('~/.m2/repository')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'
KOTLIN = re.search(r'<kotlin.version>([^<]+)<', open('pom.xml').read()).group(1)
APP_PACKAGE = 'lv.inbox.mailapp'
CHECKED_IN_R = ['src/main/java/lv/inbox/mailapp/R.java', 'src/main/java/lv/inbox/mailapp/theme/R.java',
                'src/main/java/androidx/lifecycle/runtime/R.java', 'src/main/java/coil/base/R.java']


def run(cmd, cwd=None):
    r = subprocess.run(cmd, cwd=cwd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode:
        sys.stdout.write(r.stdout)
        sys.exit('prep: failed: ' + ' '.join(cmd[:4]))
    return r.stdout


def artifact_dir(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v)


# ---------------------------------------------------------------- 1. AARs
def dependency_nodes():
    out = os.path.join(PREP, 'tree.txt')
    run(['mvn', '-q', '-B', DEP_PLUGIN + ':tree', '-DoutputFile=' + out, '-DoutputType=text'])
    nodes = set()
    for line in open(out):
        m = re.search(r'([\w.\-]+):([\w.\-]+):([\w]+):(?:([\w.\-]+):)?([\w.\-]+):(compile|runtime|test|provided|system)', line)
        if m:
            nodes.add((m.group(1), m.group(2), m.group(5), m.group(3)))
    return nodes


def is_aar(g, a, v, typ):
    if typ == 'aar':
        return True
    pom = os.path.join(artifact_dir(g, a, v), f'{a}-{v}.pom')
    return os.path.exists(pom) and '<packaging>aar</packaging>' in open(pom, errors='replace').read()


def fetch(coords):
    """Fetches AARs (type aar) and plain jars into the local repository in one Maven run, from a
    throw-away POM outside the project (so that the project's aar handler is not loaded)."""
    if not coords:
        return
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
        f'</exclusion></exclusions></dependency>' for g, a, v, t in coords)
    d = tempfile.mkdtemp()
    open(os.path.join(d, 'pom.xml'), 'w').write(
        '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
        f'<version>1</version><dependencies>{deps}</dependencies></project>')
    run(['mvn', '-q', '-B', DEP_PLUGIN + ':resolve', '-DexcludeTransitive=true'], cwd=d)
    shutil.rmtree(d)


def install_aar(g, a, v):
    """Writes classes.jar (+ libs/*.jar) as the artifact's jar; extracts res/, R.txt, manifest."""
    adir = artifact_dir(g, a, v)
    aar = os.path.join(adir, f'{a}-{v}.aar')
    jar = os.path.join(adir, f'{a}-{v}.jar')
    dest = os.path.join(PREP, 'aar', f'{g}_{a}')
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if not os.path.exists(jar):
            seen = set()
            with zipfile.ZipFile(jar + '.tmp', 'w', zipfile.ZIP_DEFLATED) as out:
                for inner in ['classes.jar'] + [n for n in names if n.startswith('libs/') and n.endswith('.jar')]:
                    if inner not in names:
                        continue
                    with zipfile.ZipFile(z.open(inner)) as cj:
                        for e in cj.infolist():
                            if e.filename not in seen and not e.is_dir():
                                seen.add(e.filename)
                                out.writestr(e.filename, cj.read(e.filename))
            os.replace(jar + '.tmp', jar)
            with open(os.path.join(adir, '_remote.repositories'), 'a') as f:
                f.write(f'{a}-{v}.jar>=\n')
            for stale in (jar + '.lastUpdated',):
                if os.path.exists(stale):
                    os.remove(stale)
        if not os.path.exists(dest):
            for n in names:
                if n.startswith(('res/', 'assets/')) or n in ('R.txt', 'AndroidManifest.xml'):
                    if not n.endswith('/'):
                        z.extract(n, dest)
            os.makedirs(dest, exist_ok=True)
    return dest


def prepare_aars():
    stamp = os.path.join(PREP, 'deps.stamp')
    digest = hashlib.sha1(open('pom.xml', 'rb').read()).hexdigest()
    listing = os.path.join(PREP, 'aars.txt')
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(listing):
        aars = [tuple(l.split()) for l in open(listing) if l.strip()]
        if all(os.path.exists(os.path.join(artifact_dir(g, a, v), f'{a}-{v}.jar')) for g, a, v in aars):
            for g, a, v in aars:
                install_aar(g, a, v)
            return aars
    nodes = dependency_nodes()
    aars = sorted({(g, a, v) for g, a, v, t in nodes if is_aar(g, a, v, t)})
    compose_plugin = ('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin', KOTLIN, 'jar')
    fetch([(g, a, v, 'aar') for g, a, v in aars
           if not os.path.exists(os.path.join(artifact_dir(g, a, v), f'{a}-{v}.aar'))] + [compose_plugin])
    for g, a, v in aars:
        install_aar(g, a, v)
    open(listing, 'w').write(''.join(f'{g} {a} {v}\n' for g, a, v in aars))
    open(stamp, 'w').write(digest)
    return aars


# ---------------------------------------------------------------- 2. resources
def fix_library_res(res):
    """What Debian's aapt (with framework-res of API 29) can't read in the libraries' res."""
    macros = {}
    for dirpath, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml') and os.path.basename(dirpath).startswith('values'):
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                         open(os.path.join(dirpath, f), encoding='utf-8').read()))
    # aapt2 lets a layout refer to an id (@id/x) before a later view makes it; aapt wants it made
    forward = set()
    for dirpath, _, files in os.walk(res):
        if not os.path.basename(dirpath).startswith('values'):
            for f in files:
                if f.endswith('.xml'):
                    forward.update(re.findall(r'"@id/(\w+)"', open(os.path.join(dirpath, f), encoding='utf-8').read()))
    if forward:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        open(os.path.join(res, 'values', 'prep_ids.xml'), 'w').write(
            '<resources>' + ''.join(f'<item type="id" name="{i}"/>' for i in sorted(forward)) + '</resources>')
    for dirpath, dirnames, files in os.walk(res):
        base = os.path.basename(dirpath)
        level = re.search(r'-v(\d+)', base)
        # framework-res here is API 29; layouts of later levels (glance's) use only older attributes
        if level and int(level.group(1)) > 29 and not base.startswith('layout'):
            shutil.rmtree(dirpath)
            continue
        for f in files:
            p = os.path.join(dirpath, f)
            if not f.endswith('.xml'):
                continue
            t = open(p, encoding='utf-8').read()
            n = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
            if not base.startswith('values'):
                if n != t:
                    open(p, 'w', encoding='utf-8').write(n)
                continue
            n = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', n)
            n = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)</dimen>', r'<item name="\1" type="dimen" format="float">\2</item>', n)
            n = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', n)
            n = re.sub(r'<attr format="\w+" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', n)
            n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
            if '<declare-styleable' in n and 'android:lStar' in n:
                n = n.replace('name="android:lStar"', 'name="lStar"')
                if not re.search(r'<attr name="lStar" format', n):
                    n = n.replace('<resources>', '<resources><attr name="lStar" format="float"/>', 1)
            n = re.sub(r'<item name="android:clipToOutline">[^<]*</item>', '', n)
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)


def checked_in_ids():
    ids = {}
    for path in CHECKED_IN_R:
        cls = None
        for line in open(path):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                cls = m.group(1)
                continue
            m = re.match(r'\s*public static int (\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;', line) \
                or re.match(r'\s*' + str(cls) + r'\.(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;', line)
            if m and cls not in (None, 'styleable'):
                ids.setdefault((cls, m.group(1)), int(m.group(2), 0))
    taken, unique = set(), {}
    for key, value in ids.items():   # one id, one name: the first R that names it wins
        if value not in taken:
            taken.add(value)
            unique[key] = value
    return unique


def defined_resources(res_dirs):
    """(type, name) of every resource that the given res dirs define."""
    found = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            typ = d.split('-')[0]
            full = os.path.join(res, d)
            for f in os.listdir(full):
                p = os.path.join(full, f)
                if typ != 'values':
                    found.add((typ, f.split('.')[0]))
                if f.endswith('.xml'):
                    t = open(p, encoding='utf-8', errors='replace').read()
                    found.update(('id', m) for m in re.findall(r'@\+id/([\w.]+)', t))
                    if typ == 'values':
                        for tag, name in re.findall(r'<(\w[\w-]*)\s+[^>]*?name="([\w.:]+)"', t):
                            if tag == 'item':
                                m = re.search(r'<item\s+[^>]*?type="(\w+)"[^>]*?name="' + re.escape(name) + '"', t) \
                                    or re.search(r'<item\s+[^>]*?name="' + re.escape(name) + r'"[^>]*?type="(\w+)"', t)
                                if m:
                                    found.add((m.group(1), name.replace('.', '_')))
                            elif tag in ('string', 'color', 'dimen', 'bool', 'integer', 'style', 'attr',
                                         'plurals', 'array', 'string-array', 'integer-array'):
                                typ2 = 'array' if tag.endswith('array') else tag
                                found.add((typ2, name))
    return found


def write_public_xml(res_dirs):
    ids = checked_in_ids()
    defined = defined_resources(res_dirs)
    d = os.path.join(PREP, 'res-public', 'values')
    os.makedirs(d, exist_ok=True)
    names = {(t, n.replace('.', '_')): n for (t, n) in defined}  # R names a dotted resource with _
    lines = [f'  <public type="{t}" name="{names[(t, n)]}" id="0x{v:08x}"/>' for (t, n), v in sorted(ids.items())
             if (t, n) in names]
    # an id that a layout makes with @+id is declared here too, since aapt checks public ids first
    lines += [f'  <item type="id" name="{n}"/>' for (t, n) in sorted(ids) if t == 'id' and ('id', n) in defined]
    open(os.path.join(d, 'public.xml'), 'w').write('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')


def aapt(aars):
    lib_res = []
    for g, a, v in aars:
        dest = os.path.join(PREP, 'aar', f'{g}_{a}')
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(dest, 'res.fixed')
            if not os.path.exists(fixed):
                fix_library_res(res)
                open(fixed, 'w').close()
            lib_res.append(res)
    app_res = 'src/main/res'
    write_public_xml([app_res] + lib_res)
    gen = os.path.join(PREP, 'aapt-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK,
           '-S', app_res, '-S', os.path.join(PREP, 'res-public')]
    for r in lib_res:
        cmd += ['-S', r]
    # the libraries' assets and the app's (the app's win), merged as the Android build merges them
    assets = os.path.join(PREP, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    for d in [os.path.join(PREP, 'aar', f'{g}_{a}', 'assets') for g, a, v in aars] + ['src/main/assets']:
        if os.path.isdir(d):
            shutil.copytree(d, assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--custom-package', APP_PACKAGE, '-J', gen, '--output-text-symbols', gen,
            '-F', os.path.join(PREP, 'resources.ap_')]
    run(cmd)
    check_ids()
    return lib_res


def check_ids():
    """Each resource that the checked-in R classes name and res defines has the id they name."""
    table = {}
    for line in open(os.path.join(PREP, 'aapt-gen', 'R.txt')):
        parts = line.split()
        if len(parts) == 4 and parts[0] == 'int' and parts[1] != 'styleable':
            table[(parts[1], parts[2])] = int(parts[3], 16)
    named = {}
    for path in CHECKED_IN_R:
        cls = None
        for line in open(path):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                cls = m.group(1)
                continue
            m = re.match(r'\s*public static int (\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;', line) \
                or re.match(r'\s*' + str(cls) + r'\.(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;', line)
            if m and cls not in (None, 'styleable'):
                named.setdefault((cls, m.group(1)), set()).add(int(m.group(2), 0))
    wrong = [f'{t}/{n}: R names {sorted(hex(v) for v in ids)}, the table has {hex(table[(t, n)])}'
             for (t, n), ids in sorted(named.items()) if (t, n) in table and table[(t, n)] not in ids]
    if wrong:
        sys.exit('prep: resource ids differ from the checked-in R classes (one id, one name):\n  '
                 + '\n  '.join(wrong))


def library_r_classes(aars):
    merged = {}
    for line in open(os.path.join(PREP, 'aapt-gen', 'R.txt')):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            merged[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    out = os.path.join(PREP, 'r')
    shutil.rmtree(out, ignore_errors=True)
    checked_in = {p.split('src/main/java/')[1].rsplit('/', 1)[0].replace('/', '.') for p in CHECKED_IN_R}
    done = set()
    for g, a, v in aars:
        dest = os.path.join(PREP, 'aar', f'{g}_{a}')
        man = os.path.join(dest, 'AndroidManifest.xml')
        rtxt = os.path.join(dest, 'R.txt')
        if not os.path.exists(man) or not os.path.exists(rtxt):
            continue
        m = re.search(r'package="([\w.]+)"', open(man, errors='replace').read())
        if not m or m.group(1) in checked_in or m.group(1) in done:
            continue
        pkg = m.group(1)
        done.add(pkg)
        by_type = {}
        for line in open(rtxt):
            parts = line.split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                by_type.setdefault(parts[1], []).append((parts[2],) + merged[(parts[1], parts[2])])
        if not by_type:
            continue
        src = [f'package {pkg};', '', 'public final class R {']
        for typ, fields in sorted(by_type.items()):
            src.append(f'  public static final class {typ} {{')
            for name, kind, value in fields:
                if kind == 'int[]':
                    src.append(f'    public static final int[] {name} = {value.replace("{", "{").strip()};')
                else:
                    src.append(f'    public static final int {name} = {value};')
            src.append('  }')
        src.append('}')
        d = os.path.join(out, pkg.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w').write('\n'.join(src) + '\n')


# ---------------------------------------------------------------- 3. sources
def source_tree():
    excluded = set()
    if os.path.exists('tools/excluded-sources.txt'):
        excluded = {l.split('#')[0].strip() for l in open('tools/excluded-sources.txt')} - {''}
    tree = os.path.join(PREP, 'src')
    shutil.rmtree(tree, ignore_errors=True)
    base = 'src/main/java'
    for dirpath, _, files in os.walk(base):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), base)
            if os.path.join(base, rel) in excluded:
                continue
            target = os.path.join(tree, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            os.symlink(os.path.join(ROOT, base, rel), target)


# ---------------------------------------------------------------- 4. Robolectric
def test_config():
    d = os.path.join(PREP, 'test-config', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    assets = os.path.join(PREP, 'assets')
    open(os.path.join(d, 'test_config.properties'), 'w').write(
        f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n'
        f'android_resource_apk={PREP}/resources.ap_\n'
        f'android_merged_assets={assets}\n'
        f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    os.makedirs(PREP, exist_ok=True)
    aars = prepare_aars()
    aapt(aars)
    library_r_classes(aars)
    source_tree()
    test_config()
    print(f'prep: {len(aars)} AARs, resources and sources ready in target/prep')

#!/usr/bin/env python3
"""The build's generate-sources step (run by exec-maven-plugin from pom.xml):
1. unpacks every AAR that maven-dependency-plugin copied to target/aar, and its classes.jar and
   libs/*.jar into target/classes (javac can't read AARs);
2. links src/main/java and stubs/libs, less pom.xml's exclude list, into target/app-sources and
   target/stub-sources, the trees that kotlinc and javac both compile;
3. runs Debian's aapt over the manifest, src/main/res, src/main/assets and each AAR's res: R for the app (also as
   com.solbetia.app.R) and for each library, and the resource apk;
4. writes the test config through which Robolectric finds that manifest and resource apk.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(TOP, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_aars():
    libs = []
    classes = os.path.join(TARGET, 'classes')
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        out = aar[:-4]
        if not os.path.isdir(out):
            zipfile.ZipFile(aar).extractall(out)
            jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        manifest = os.path.join(out, 'AndroidManifest.xml')
        res = os.path.join(out, 'res')
        if os.path.isfile(manifest) and os.path.isdir(res) and os.listdir(res):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            libs.append((res, package))
    return libs


def excludes():
    pom = open(os.path.join(TOP, 'pom.xml'), encoding='utf-8').read()
    block = re.search(r'<excludes>(.*?)</excludes>', pom, re.S).group(1)
    block = re.sub(r'<!--.*?-->', '', block, flags=re.S)
    patterns = []
    for p in re.findall(r'<exclude>\s*([^<]+?)\s*</exclude>', block):
        rx = ''
        i = 0
        while i < len(p):
            if p.startswith('**/', i):
                rx += '(?:.*/)?'
                i += 3
            elif p.startswith('**', i):
                rx += '.*'
                i += 2
            elif p[i] == '*':
                rx += '[^/]*'
                i += 1
            elif p[i] == '?':
                rx += '[^/]'
                i += 1
            else:
                rx += re.escape(p[i])
                i += 1
        patterns.append(re.compile(rx + '$'))
    return patterns


def link_sources(src, out, skip):
    shutil.rmtree(out, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            path = os.path.relpath(os.path.join(d, f), src).replace(os.sep, '/')
            if not f.endswith(('.java', '.kt')) or any(p.match(path) for p in skip):
                continue
            dest = os.path.join(out, path)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.join(d, f), dest)


def aapt(libs):
    manifest = os.path.join(TOP, 'src', 'main', 'AndroidManifest.xml')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = ['com.solbetia.app'] + sorted({p for _, p in libs})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(TOP, 'src', 'main', 'res'), '-A', os.path.join(TOP, 'src', 'main', 'assets')]
    for res, _ in libs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(packages),
            '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    # the app keeps its own com.solbetia.xcfd.Manifest with its permission names
    for manifest_class in glob.glob(os.path.join(gen, '**', 'Manifest.java'), recursive=True):
        os.remove(manifest_class)


def test_config():
    d = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(TOP, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=com.solbetia.xcfd\n')


def main():
    libs = unpack_aars()
    skip = excludes()
    link_sources(os.path.join(TOP, 'src', 'main', 'java'), os.path.join(TARGET, 'app-sources'), skip)
    link_sources(os.path.join(TOP, 'stubs', 'libs'), os.path.join(TARGET, 'stub-sources'), skip)
    aapt(libs)
    test_config()


if __name__ == '__main__':
    sys.exit(main())

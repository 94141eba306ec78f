#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for here, run by Maven at generate-sources.

Puts the classes of each AAR (copied to target/aar by the dependency plugin) on the class path,
lets Debian's aapt make R for the app and each library and package manifest, res and assets into
target/resources.ap_, writes BuildConfig, and tells Robolectric where the resources are.
Argument: the config URL for BuildConfig.CONFIG_URL (may be empty).
"""
import io
import json
import re
import shutil
import subprocess
import sys
import zipfile
from pathlib import Path

TARGET = Path('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.selvetia.pwapp'
GEN = TARGET / 'generated-sources' / 'r'
RES = TARGET / 'aar' / 'res'


def rewrite(path, text, macros):
    """aapt v1 rejects parts of the newer AARs' resources: these are written into forms it reads."""
    if path.parent.name.startswith('layout'):
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # android:lStar is newer than the framework aapt links against: an app attr stands in for it,
    # and its R field keeps the name (ColorStateListItem_android_lStar) that core reads.
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def unpack_resources(aar, archive):
    """Copies the AAR's res/, leaving out folders for API levels above the framework's 29."""
    names = [n for n in archive.namelist() if n.startswith('res/') and not n.endswith('/')
             and not any(int(v) > 29 for v in re.findall(r'-v(\d+)', n.split('/')[1]))]
    if not names:
        return None
    out = RES / aar.stem
    shutil.rmtree(out, ignore_errors=True)
    texts = {n: archive.read(n) for n in names}
    macros = {}
    for n, data in texts.items():
        if n.startswith('res/values'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', data.decode()))
    for n, data in texts.items():
        path = out / n[len('res/'):]
        path.parent.mkdir(parents=True, exist_ok=True)
        if n.endswith('.xml'):
            data = rewrite(path, data.decode(), macros).encode()
        path.write_bytes(data)
    return out


def main():
    config_url = sys.argv[1] if len(sys.argv) > 1 else ''
    main_aars = {p.name for p in (TARGET / 'aar' / 'main').glob('*.aar')}
    resources, packages = [], []
    for aar in sorted((TARGET / 'aar' / 'all').glob('*.aar')):
        classes = TARGET / ('classes' if aar.name in main_aars else 'test-classes')
        with zipfile.ZipFile(aar) as archive:
            for name in archive.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    zipfile.ZipFile(io.BytesIO(archive.read(name))).extractall(classes)
            if aar.name not in main_aars:
                continue
            res = unpack_resources(aar, archive)
            if res is not None and archive.read('R.txt').strip():
                manifest = archive.read('AndroidManifest.xml').decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
                # material comes first after the app's own resources.
                if 'material' in aar.name:
                    resources.insert(0, res)
                else:
                    resources.append(res)

    shutil.rmtree(GEN, ignore_errors=True)
    GEN.mkdir(parents=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', str(GEN),
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for res in resources:
        command += ['-S', str(res)]
    command += ['--extra-packages', ':'.join(sorted(set(packages))), '-I', FRAMEWORK,
                '-A', 'src/main/assets', '-F', str(TARGET / 'resources.ap_')]
    subprocess.run(command, check=True)

    build_config = GEN / PACKAGE.replace('.', '/') / 'BuildConfig.java'
    build_config.write_text(
        f'package {PACKAGE};\n\npublic final class BuildConfig {{\n'
        '    public static final boolean NEED_RELOAD = false;\n'
        f'    public static final String CONFIG_URL = {json.dumps(config_url)};\n}}\n')
    sources = [str(p) for p in GEN.rglob('*.java')]
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', str(TARGET / 'classes')] + sources,
                   check=True)

    robolectric = TARGET / 'test-classes' / 'com' / 'android' / 'tools'
    robolectric.mkdir(parents=True, exist_ok=True)
    (robolectric / 'test_config.properties').write_text(
        f'android_merged_manifest={Path("src/main/AndroidManifest.xml").resolve()}\n'
        f'android_resource_apk={(TARGET / "resources.ap_").resolve()}\n'
        f'android_custom_package={PACKAGE}\n')


if __name__ == '__main__':
    main()

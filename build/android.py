#!/usr/bin/env python3
"""Android steps of the Maven build, run in generate-sources (see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
   target/classes (androidx.test ones to target/test-classes), their res folders to target/aar-res,
   with the rewrites Debian's aapt (v1) needs.
2. Merges the libraries' manifests into the app's manifest.
3. Links all resources with aapt into target/app.ap_ and writes the app's R class; writes an R
   class for every library package, whose fields are the app R's ids.
4. Compiles the R classes into target/classes and writes Robolectric's test_config.properties.
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

PACKAGE = "com.talrino.nourish"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
TOOLS_NS = "http://schemas.android.com/tools"

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")


def unpack_aars():
    """Returns [(name, folder)] of the unpacked main (non-test) AARs."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        folder = os.path.join(target, "aar", name)
        stamp = os.path.join(folder, ".unpacked")
        is_test = name.startswith("androidx.test")
        if not os.path.exists(stamp):
            shutil.rmtree(folder, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder)
            out = test_classes if is_test else classes
            jars = [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar"))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(out, [n for n in z.namelist() if not n.startswith("META-INF/")])
            open(stamp, "w").close()
        if not is_test:
            libs.append((name, folder))
    return libs


def rewrite_res(libs):
    """Copies each library's res with the rewrites aapt v1 needs; returns the res folders."""
    macros = {}
    for _, folder in libs:
        for f in glob.glob(os.path.join(folder, "res", "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()

    def expand(text):
        for _ in range(5):
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            if new == text:
                break
            text = new
        return text

    dirs = []
    for name, folder in libs:
        src = os.path.join(folder, "res")
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        dst = os.path.join(target, "aar-res", name)
        dirs.append(dst)
        if os.path.exists(dst + ".done"):
            continue
        shutil.rmtree(dst, ignore_errors=True)
        for root, _, files in os.walk(src):
            for f in files:
                path = os.path.join(root, f)
                out = os.path.join(dst, os.path.relpath(path, src))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                if not f.endswith(".xml"):
                    shutil.copyfile(path, out)
                    continue
                text = expand(open(path, encoding="utf-8").read())
                kind = os.path.basename(root)
                if kind.startswith("values"):
                    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
                    text = re.sub(r"<id name=", '<item type="id" name=', text)
                    text = re.sub(r"<attr\b[^>]*>", lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0))
                                  if 'name="android:' in m.group(0) else m.group(0), text)
                    text = re.sub(r'<dimen name="m3_fab_corner_size">[^<]*%</dimen>',
                                  '<dimen name="m3_fab_corner_size">28dp</dimen>', text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                open(out, "w", encoding="utf-8").write(text)
        open(dst + ".done", "w").close()
    return dirs


def merge_manifests(libs):
    ET.register_namespace("android", ANDROID_NS)
    ET.register_namespace("tools", TOOLS_NS)
    app = ET.parse(os.path.join(base, "src", "main", "AndroidManifest.xml"))
    root = app.getroot()
    application = root.find("application")
    key = "{%s}name" % ANDROID_NS
    names = {e.get(key) for e in root.iter() if e.get(key)}
    for _, folder in libs:
        path = os.path.join(folder, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", PACKAGE)
        lib = ET.fromstring(text)
        lib_package = lib.get("package", "")
        for perm in lib.findall("uses-permission"):
            if perm.get(key) not in names and perm.get("{%s}node" % TOOLS_NS) != "remove":
                names.add(perm.get(key))
                root.insert(list(root).index(application), perm)
        lib_app = lib.find("application")
        if lib_app is None:
            continue
        for child in lib_app:
            name = child.get(key)
            if name and name.startswith("."):
                name = lib_package + name
                child.set(key, name)
            if child.get("{%s}node" % TOOLS_NS) == "remove":
                continue
            if name in names and child.tag != "uses-library":
                # The same component from several libraries: its meta-data entries add up.
                same = [e for e in application if e.get(key) == name]
                for extra in child:
                    if same and extra.get(key) not in {e.get(key) for e in same[0]}:
                        same[0].append(extra)
                continue
            names.add(name)
            application.append(child)
    for e in root.iter():
        for a in [a for a in e.attrib if a.startswith("{%s}" % TOOLS_NS)]:
            del e.attrib[a]
    text = ET.tostring(root, encoding="unicode").replace("${applicationId}", PACKAGE)
    out = os.path.join(target, "AndroidManifest.xml")
    open(out, "w", encoding="utf-8").write('<?xml version="1.0" encoding="utf-8"?>\n' + text)
    return out


def framework():
    """aapt v1 can't read android-all 15's resource table, and Debian's framework-res.apk (API 29)
    lacks android:lStar and the API 31 system colours that Material uses; Android 14's table,
    zipped with its manifest, links everything, and the result runs on SDK 35."""
    out = os.path.join(target, "framework", "framework-res-14.zip")
    if not os.path.exists(out):
        with zipfile.ZipFile(os.path.join(target, "framework", "android-all-14.jar")) as jar, \
                zipfile.ZipFile(out, "w") as z:
            for name in ("AndroidManifest.xml", "resources.arsc"):
                z.writestr(name, jar.read(name))
    return out


def run_aapt(manifest, res_dirs, gen):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-I", framework(), "-J", gen, "-F", os.path.join(target, "app.ap_"),
           "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


def library_r(libs, gen):
    """Writes an R class for each library package, pointing at the app R's ids."""
    app_r = open(os.path.join(gen, *PACKAGE.split("."), "R.java"), encoding="utf-8").read()
    known = set()
    kind = None
    for line in app_r.splitlines():
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static (?:final )?int(?:\[\])? (\w+)", line)
        if m and kind:
            known.add((kind, m.group(1)))
    packages = {}
    for _, folder in libs:
        rtxt = os.path.join(folder, "R.txt")
        manifest = os.path.join(folder, "AndroidManifest.xml")
        if not os.path.exists(rtxt) or not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        entries = packages.setdefault(package, {})
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split()
            if len(parts) >= 3 and (parts[1], parts[2]) in known:
                entries.setdefault(parts[1], {})[parts[2]] = parts[0]
    for package, entries in packages.items():
        if package == PACKAGE:
            continue
        lines = ["package %s;" % package, "", "public final class R {"]
        for kind in sorted(entries):
            lines.append("  public static final class %s {" % kind)
            for name, java_type in sorted(entries[kind].items()):
                lines.append("    public static %s %s = %s.R.%s.%s;" % (java_type, name, PACKAGE, kind, name))
            lines.append("  }")
        lines.append("}")
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def compile_r(gen):
    sources = sorted(glob.glob(os.path.join(gen, "**", "*.java"), recursive=True))
    digest = hashlib.sha256()
    for s in sources:
        digest.update(s.encode())
        digest.update(open(s, "rb").read())
    stamp = os.path.join(target, "r-classes.sha256")
    if os.path.exists(stamp) and open(stamp).read() == digest.hexdigest():
        return
    listing = os.path.join(target, "r-sources.txt")
    open(listing, "w").write("\n".join(sources) + "\n")
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes, "@" + listing], check=True)
    open(stamp, "w").write(digest.hexdigest())


def test_config(manifest):
    folder = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "app.ap_"))
        f.write("android_custom_package=%s\n" % PACKAGE)


def main():
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack_aars()
    res_dirs = rewrite_res(libs)
    manifest = merge_manifests(libs)
    gen = os.path.join(target, "generated-r")
    run_aapt(manifest, res_dirs, gen)
    library_r(libs, gen)
    compile_r(gen)
    test_config(manifest)


main()

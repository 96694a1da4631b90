#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Puts the AARs' classes into target/classes, compiles the app's resources with the AARs'
resources using Debian's aapt 1 into target/resources.ap_, writes the libraries' R classes,
checks that every R id the app's code uses matches the compiled table, and writes the
config file that tells Robolectric where the manifest and the resource APK are.
"""
import os
import re
import shutil
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.example.myapplication"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
APP_R = os.path.join(ROOT, "src/main/java/com/example/myapplication/R.java")


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack_aar(aar, classes_dir):
    """Unzips one AAR beside the others; its jars go into the class output directory."""
    name = os.path.basename(aar)[:-len(".aar")]
    dest = os.path.join(TARGET, "aar", name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return dest


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fix_resources(src, dest):
    """Copies an AAR's res folder with the edits that aapt 1 needs."""
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            text = read(os.path.join(src, folder, name)) if name.endswith(".xml") else None
            out = os.path.join(dest, folder, name)
            if text is None:
                os.makedirs(os.path.dirname(out), exist_ok=True)
                shutil.copy(os.path.join(src, folder, name), out)
                continue
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
            if folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            write(out, text)


def parse_symbols(path):
    """R.txt lines as {(type, name): (java type, value)}."""
    table = {}
    for line in read(path).splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def package_of(manifest):
    return re.search(r'package="([^"]+)"', read(manifest)).group(1)


def write_library_r(package, symbols, merged, out_dir):
    by_type = {}
    for (rtype, name), (jtype, _) in symbols.items():
        if (rtype, name) in merged:
            by_type.setdefault(rtype, []).append("        public static %s %s = %s;" % (jtype, name, merged[(rtype, name)][1]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines += ["    public static final class %s {" % rtype] + sorted(by_type[rtype]) + ["    }"]
    lines.append("}")
    write(os.path.join(out_dir, package.replace(".", "/"), "R.java"), "\n".join(lines) + "\n")


def check_app_ids(merged):
    """Every R.type.name the app's code names must be compiled at the value that R.java gives."""
    declared = {}
    rtype = None
    for line in read(APP_R).splitlines():
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            rtype = m.group(1)
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m:
            declared[(rtype, m.group(1))] = int(m.group(2))
    used = set()
    for folder in ("src/main/java", "stubs/chart"):
        for base, _, files in os.walk(os.path.join(ROOT, folder)):
            for f in files:
                if f.endswith(".java") and os.path.join(base, f) != APP_R:
                    used |= set(re.findall(r"(?<![\w.])R\.(\w+)\.(\w+)", read(os.path.join(base, f))))
    errors = []
    for key in sorted(used):
        compiled = merged.get(key)
        if compiled is None:
            errors.append("R.%s.%s is used but no resource defines it" % key)
        elif key in declared and int(compiled[1], 16) != declared[key]:
            errors.append("R.%s.%s is %s in R.java but %s in the compiled table (pin it in public.xml)"
                          % (key[0], key[1], hex(declared[key]), compiled[1]))
    return errors


def main():
    classes_dir = os.path.join(TARGET, "classes")
    os.makedirs(classes_dir, exist_ok=True)
    aars = [a for a in read(os.path.join(TARGET, "aars.txt")).strip().split(os.pathsep) if a]
    res_dirs, libraries = [], []
    shutil.rmtree(os.path.join(TARGET, "aar-res"), ignore_errors=True)
    for aar in sorted(aars):
        dest = unpack_aar(aar, classes_dir)
        if os.path.isdir(os.path.join(dest, "res")):
            fixed = os.path.join(TARGET, "aar-res", os.path.basename(dest))
            fix_resources(os.path.join(dest, "res"), fixed)
            if os.path.isdir(fixed):
                res_dirs.append(fixed)
        if os.path.exists(os.path.join(dest, "R.txt")):
            libraries.append(dest)
    # core's ColorStateListItem reads the field ColorStateListItem_android_lStar: an app attribute
    # keeps that name now that the API 31 attribute is gone.
    write(os.path.join(TARGET, "aar-res", "lstar", "values", "lstar.xml"),
          '<resources><attr name="android_lStar" format="float"/></resources>\n')
    res_dirs.append(os.path.join(TARGET, "aar-res", "lstar"))

    gen = os.path.join(TARGET, "aapt")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK, "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-F", apk, "-J", gen, "--output-text-symbols", gen]
    if os.spawnvp(os.P_WAIT, "aapt", cmd) != 0:
        sys.exit("aapt failed")
    merged = parse_symbols(os.path.join(gen, "R.txt"))

    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    for lib in libraries:
        package = package_of(os.path.join(lib, "AndroidManifest.xml"))
        if package != APP_PACKAGE:
            write_library_r(package, parse_symbols(os.path.join(lib, "R.txt")), merged, r_dir)

    errors = check_app_ids(merged)
    if errors:
        sys.exit("\n".join(errors))

    write(os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties"),
          "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
          % (MANIFEST, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()

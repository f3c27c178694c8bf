#!/usr/bin/env python3
"""Unpacks the library AARs, compiles the app's resources with theirs through Debian's aapt and
writes R, so that javac and Robolectric see an Android build.

Usage: prepare.py TARGET_DIR FRAMEWORK_RES_APK (the pom calls it in generate-sources).
- Each AAR's classes (classes.jar and libs/*.jar) go into TARGET/classes, test AARs' into
  TARGET/test-classes: javac reads a package with a hyphen in its name only from a directory.
- aapt v1 with the API-29 framework rejects three things in these AARs; each is mended here and
  the build stops when a mend no longer finds what it mends.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LSTAR = 0x01010647  # android.R.attr.lStar in android-all 35; API-29's framework-res lacks it
# Libraries whose resources override those of the libraries they build on come first.
FIRST = ["com.google.android.material.material", "androidx.appcompat.appcompat",
         "androidx.appcompat.appcompat-resources"]
LAST = ["androidx.core.core"]


def unpack(aar, into, classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(into, name)
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return name, out


def mend(path, old, new, count=1):
    text = open(path, encoding="utf-8").read()
    if text.count(old) < count:
        sys.exit("prepare.py: %s no longer holds %r; check the mend" % (path, old))
    open(path, "w", encoding="utf-8").write(text.replace(old, new))


def mend_aars(libs):
    values = lambda n: os.path.join(libs[n], "res", "values", "values.xml")
    # aapt v1 doesn't take <id name=.../> in values.
    mend(values("androidx.lifecycle.lifecycle-runtime-2.3.1"), '<id name="view_tree_lifecycle_owner"/>',
         '<item type="id" name="view_tree_lifecycle_owner"/>')
    # Nor a format on an android: attribute inside a styleable.
    path = values("androidx.constraintlayout.constraintlayout-2.0.4")
    text = open(path, encoding="utf-8").read()
    fixed, n = re.subn(r'<attr format="[a-z|]+" name="(android:[A-Za-z]+)"/>', r'<attr name="\1"/>', text)
    if n == 0:
        sys.exit("prepare.py: constraintlayout's android: attributes with a format are gone; check the mend")
    open(path, "w", encoding="utf-8").write(fixed)
    # Nor android:lStar (API 31); it is put back into R's ColorStateListItem after aapt.
    mend(values("androidx.core.core-1.9.0"), '<attr name="android:lStar"/>', "")


def add_lstar(r_java):
    text = open(r_java, encoding="utf-8").read()
    m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)", text)
    if not m:
        return
    ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
    new_ids = sorted(ids + [LSTAR])
    text = text[:m.start(2)] + " " + ", ".join("0x%08x" % v for v in new_ids) + " " + text[m.end(2):]

    def reindex(f):
        return "%s%d;" % (f.group(1), new_ids.index(ids[int(f.group(2))]))
    text = re.sub(r"(public static (?:final )?int ColorStateListItem_\w+ = )(\d+);", reindex, text)
    decl = re.search(r"\n(\s*)public static (final )?int ColorStateListItem_android_color = ", text)
    text = text[:decl.start()] + "\n%spublic static %sint ColorStateListItem_android_lStar = %d;" % (
        decl.group(1), decl.group(2) or "", new_ids.index(LSTAR)) + text[decl.start():]
    open(r_java, "w", encoding="utf-8").write(text)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    libs = dict(unpack(a, os.path.join(TARGET, "aars", "lib"), classes)
                for a in sorted(glob.glob(os.path.join(TARGET, "aars", "main", "*.aar"))))
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "test", "*.aar"))):
        if os.path.basename(aar)[:-4] not in libs:
            unpack(aar, os.path.join(TARGET, "aars", "testlib"), test_classes)
    stamp = os.path.join(TARGET, "aars", "lib", ".mended")
    if not os.path.exists(stamp):
        try:
            mend_aars(libs)
        except SystemExit:
            shutil.rmtree(os.path.dirname(stamp))  # unpacked anew next time
            raise
        open(stamp, "w").close()

    def rank(name):
        base = re.sub(r"-[0-9][0-9.]*$", "", name)
        return (0 if base in FIRST else 2 if base in LAST else 1, FIRST.index(base) if base in FIRST else 0, name)
    res_dirs, packages = [os.path.join(BASE, "src", "main", "res")], []
    for name in sorted(libs, key=rank):
        res = os.path.join(libs[name], "res")
        manifest = open(os.path.join(libs[name], "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            packages.append(package)

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(TARGET, "tmp"), exist_ok=True)
    os.makedirs(os.path.join(TARGET, "assets"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "--extra-packages", ":".join(packages), "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
    for res in res_dirs:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    for r_java in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        add_lstar(r_java)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for.

Unpacks the AARs that maven-dependency-plugin copied (their classes.jar and libs/*.jar go into
the class output folder, their res/ to aapt), runs Debian's aapt over the app's and the AARs'
resources to make R (final ids) and the resource apk, and writes the test_config.properties that
Robolectric reads in its binary resources mode.
Usage: android.py <target dir> <project dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target, project = sys.argv[1], sys.argv[2]
aar_dir = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
own_packages = ["peldatec.com.darthkilerslider", "peldatec.com.roundbackground"]
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
    out = aar[:-4]
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        if os.path.basename(out).startswith("constraintlayout-"):
            # aapt 1 refuses format= on android: attrs inside a declare-styleable
            values = os.path.join(out, "res", "values", "values.xml")
            text = open(values, encoding="utf-8").read()
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
            open(values, "w", encoding="utf-8").write(text)
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if name.endswith((".class", ".kotlin_module")):
                            z.extract(name, classes)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))

r_dir = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
assets = os.path.join(project, "src", "main", "assets")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-S", os.path.join(project, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--custom-package", "com.peldatec.chinascanandtranslate",
        "--extra-packages", ":".join(sorted(set(packages)) + own_packages),
        "-J", r_dir, "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_merged_assets=%s\n" % assets)
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_custom_package=com.peldatec.chinascanandtranslate\n")

#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies that target/aars holds
# (their classes go to target/classes, androidx.test's to target/test-classes), builds the bundled
# content database from src/main/sql/content.sql, then links the app's
# and the libraries' resources in one aapt call. That makes R for com.pritelor.aan, com.selbero.azimov
# and each library package, and target/resources.ap_, the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=com.selbero.azimov
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    dest="$t/classes"
    case "$name" in monitor-*|espresso-*) dest="$t/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
# The content database ships as SQL; the app copies assets/databases/<pid>.sqlite on its first start.
pid=$(grep -ho '<string name="pid"[^>]*>[^<]*' src/main/res/values/*.xml | head -1 | cut -d'>' -f2)
rm -rf "$t/assets" && mkdir -p "$t/assets/databases"
python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1]).read())' \
    src/main/sql/content.sql "$t/assets/databases/$pid.sqlite"
# The stand-in server (stubs/standin) serves its data file and, per pid, the content database that
# the data file's change lists make of the bundled one; both go beside its classes.
mkdir -p "$t/classes/standin" && cp stubs/standin/data.json "$t/classes/standin/"
python3 - src/main/sql/content.sql "$t/classes/standin" <<'PY'
import json, sqlite3, sys, os
for pid, content in json.load(open('stubs/standin/data.json'))['content'].items():
    path = os.path.join(sys.argv[2], pid + '.sqlite')
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript(open(sys.argv[1]).read())
    version = db.execute('SELECT db_version FROM info WHERE serial = 1').fetchone()[0]
    while str(version) in content.get('changes', {}):
        for sql in content['changes'][str(version)]:
            db.execute(sql)
        db.commit()
        version = db.execute('SELECT db_version FROM info WHERE serial = 1').fetchone()[0]
    db.close()
PY
assets=(-A "$t/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$pkgs"
# The committed com/pritelor/aan/Manifest.java is the one that is compiled.
rm -f "$t/generated-sources/r/com/pritelor/aan/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pritelor.aan
PROPS

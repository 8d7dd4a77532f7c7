#!/usr/bin/env bash
# Build step run by Maven before compiling (see pom.xml): copies the sources that are in the build,
# merges the AARs' classes into one jar, relocates the Kotlin Android Extensions compiler plugin
# and makes R.java and the resources apk with aapt.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk

# 1. The sources, less the files kept out of the build (build/kept-out.txt).
src=$target/generated-sources/app
rm -rf "$src" && mkdir -p "$src"
sed -e '/^\s*#/d' -e '/^\s*$/d' -e 's/\s*#.*$//' "$root/build/kept-out.txt" > "$target/kept-out.list"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
    | grep -vxF -f "$target/kept-out.list" | while read -r f; do
        mkdir -p "$src/$(dirname "$f")" && cp "$root/src/main/java/$f" "$src/$f"
    done
cp -r "$root/stubs/." "$src/"  # stand-ins for libraries that are not served (stubs/)

# 2. The AARs unpacked, and their classes in one jar.
aars=$target/aars
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -d "$aars/$name" ] || [ "$aar" -nt "$aars/$name" ]; then
        rm -rf "$aars/$name" && mkdir -p "$aars/$name" && (cd "$aars/$name" && jar xf "$aar")
    fi
done
stamp=$(ls -l "$target"/aar-files)
if [ ! -f "$target/aar-classes.stamp" ] || [ "$stamp" != "$(cat "$target/aar-classes.stamp")" ]; then
    rm -rf "$target/aar-classes" && mkdir -p "$target/aar-classes"
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/aar-classes" && jar xf "$jar")
    done
    # Keep the Kotlin module files: they are how the compiler finds the ktx libraries' top-level functions.
    find "$target/aar-classes/META-INF" -type f ! -name '*.kotlin_module' -delete
    jar cf "$target/aar-classes.jar" -C "$target/aar-classes" .
    echo "$stamp" > "$target/aar-classes.stamp"
fi

# 3. The Android Extensions plugin, built for the embeddable compiler, pointed at the plain
# compiler's com.intellij classes, which kotlin-maven-plugin runs.
tools=$target/tools
if [ ! -f "$tools/kotlin-android-extensions-relocated.jar" ]; then
    echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$tools/rules.txt"
    java -cp "$tools/jarjar.jar:$tools/asm.jar:$tools/asm-commons.jar:$tools/asm-tree.jar:$tools/asm-analysis.jar" \
        org.pantsbuild.jarjar.Main process "$tools/rules.txt" "$tools/kotlin-android-extensions.jar" \
        "$tools/kotlin-android-extensions-relocated.jar"
fi

# 4. Resources: the app's first, then each AAR's, dependents first; aapt 1 fixes applied to copies.
res=$target/aar-res
rm -rf "$res" && mkdir -p "$res"
first="material constraintlayout navigation-fragment navigation-runtime navigation-common viewpager2 recyclerview
       appcompat appcompat-resources fragment activity coordinatorlayout drawerlayout transition cardview"
order=$( (for n in $first; do echo "$n"; done; ls "$aars" | sort) | awk '!seen[$0]++')
args=() ; packages=()
for name in $order; do
    dir=$aars/$name
    [ -f "$dir/AndroidManifest.xml" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    cp -r "$dir/res" "$res/$name"
    find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    args+=(-S "$res/$name")
done
extra=$(IFS=:; echo "${packages[*]}")
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
# Robolectric reads the assets from the resources apk, so they are packaged into it (-A).
assets=$root/src/main/assets; [ -d "$assets" ] || { assets=$target/assets; mkdir -p "$assets"; }
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework" -A "$assets" -F "$target/resources.ap_"

# 5. What Robolectric reads to find them.
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.sydarex.temly
PROPS

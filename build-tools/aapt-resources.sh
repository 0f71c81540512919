#!/usr/bin/env bash
# Called from Maven (exec-maven-plugin, generate-sources phase).
#  1. unpacks every AAR and extracts its classes.jar (and libs/*.jar) into target/aar-classes
#     (compile + test class path). Test-scope AARs (androidx.test:monitor, ...) and the AARs
#     matching $RUNTIME_ONLY_AARS go to target/aar-test-classes (test class path only):
#     androidx.fragment must stay off the compile class path, otherwise the Kotlin Android
#     Extensions plugin binds the synthetic properties to androidx.fragment.app.Fragment
#     instead of android.support.v4.app.Fragment;
#  2. compiles the app's res together with every (non-AndroidX) AAR's res with Debian's aapt,
#     generating R.java for the app and, via --extra-packages, for each library package;
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
# Usage: aapt-resources.sh <basedir> <build dir> <app package>
set -euo pipefail

basedir=$1
build=$2
app_package=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

aars=$build/aars                  # compile-scope AAR files (repository layout, copied by maven-dependency-plugin)
test_aars=$build/test-aars        # test-scope AAR files
unpacked=$build/aars-unpacked
gen=$build/generated-sources/aapt
classes=$build/aar-classes
test_classes=$build/aar-test-classes
# repository-layout path prefixes (under target/aars) whose classes are kept off the compile class path
RUNTIME_ONLY_AARS=${RUNTIME_ONLY_AARS-androidx/fragment/}
# ... and whose resources are not compiled (AndroidX: classes only)
SKIP_RES_AARS=${SKIP_RES_AARS-androidx/}
res_apk=$build/robolectric/resources.ap_
config_root=$build/robolectric-config
config_dir=$config_root/com/android/tools

command -v aapt >/dev/null 2>&1 || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$classes" "$test_classes" "$build/robolectric" "$config_root" "$unpacked"
mkdir -p "$gen" "$classes" "$test_classes" "$build/robolectric" "$config_dir"

unzip_to() { # <zip> <destination dir>
    mkdir -p "$2"
    if command -v unzip >/dev/null 2>&1; then
        unzip -qo "$1" -d "$2"
    else
        (cd "$2" && jar xf "$1")
    fi
}

unpack_aar() { # <aar file> <aar root dir> -> prints the unpacked dir
    local rel=${1#"$2"/}
    local dir=$unpacked/${rel%.aar}
    unzip_to "$1" "$dir"
    echo "$dir"
}

extract_classes() { # <unpacked aar dir> <destination dir>
    unzip_to "$1/classes.jar" "$2"
    local lib
    for lib in "$1"/libs/*.jar; do
        [ -e "$lib" ] && unzip_to "$lib" "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=(-S "$basedir/src/main/res")
packages=()
while IFS= read -r aar_file; do
    aar=$(unpack_aar "$aar_file" "$aars")
    dest=$classes
    for prefix in $RUNTIME_ONLY_AARS; do
        case "$aar_file" in "$aars/$prefix"*) dest=$test_classes ;; esac
    done
    extract_classes "$aar" "$dest"
    skip_res=
    for prefix in $SKIP_RES_AARS; do
        case "$aar_file" in "$aars/$prefix"*) skip_res=1 ;; esac
    done
    [ -n "$skip_res" ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
    fi
done < <(find "$aars" -name '*.aar' | sort)

if [ -d "$test_aars" ]; then
    while IFS= read -r aar_file; do
        # test-aars holds every AAR (scope filters cannot isolate test scope); keep the test-only ones
        [ -e "$aars/${aar_file#"$test_aars"/}" ] && continue
        aar=$(unpack_aar "$aar_file" "$test_aars")
        extract_classes "$aar" "$test_classes"
    done < <(find "$test_aars" -name '*.aar' | sort)
fi

extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# the app's manifest declares the library component it needs (PicassoProvider) itself
manifest=$basedir/src/main/AndroidManifest.xml

aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$manifest" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    --custom-package "$app_package" \
    --extra-packages "$extra_packages" \
    -F "$res_apk"

cat > "$config_dir/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$res_apk
android_custom_package=$app_package
PROPS

echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R packages: $app_package:$extra_packages"

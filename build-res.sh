#!/usr/bin/env bash
# Part of the Maven build (generate-sources, see pom.xml): Maven puts no AAR on a class path, so this unpacks the
# support-library AARs that copy-dependencies left in target/aar, puts their classes into target/classes (main) and
# target/test-classes (test), and runs Debian's aapt once for the app and every library package: it writes the R
# classes into target/generated-sources/r and the resource package target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for scope in main test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    while IFS= read -r aar; do
        d=$t/aar-x/$scope/$(dirname "${aar#$t/aar/$scope/}" | tr / .)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" '*.class' -d "$dest" || true; }
        if [ $scope = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done < <(find $t/aar/$scope -name '*.aar' 2>/dev/null | sort)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_

#!/usr/bin/env bash
# Unpacks each AAR's classes.jar into target/aar-classes, copied afresh into target/classes (so no
# class of an earlier build stays there) and links the resources with Debian's aapt2:
# the AARs' res/ folders and src/main/res, against the framework-res.apk that Debian ships.
# Writes R classes for the app and each library package to target/generated-sources/r, the linked
# resource package to target/resources.ap_, and Robolectric's test_config.properties.
set -euo pipefail
T="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES="com.solnofen.fxtrade.lib:com.solnofen.fxtrade.core.model:com.solnofen.fxtrade.login:com.solnofen.fxtrade.proprietary:com.microblink.blinkcard.library:com.plaid:com.solnofen.appreview:com.solnofen.appupdate:com.solnofen.data:com.solnofen.firebase:com.solnofen.fxtrade.feature.networksimulator:com.solnofen.fxtrade.sdk:com.solnofen.monitoring:com.solnofen.resources:com.solnofen.fxtrade.core.util:com.solnofen.fxtrade.feature.cardreader:com.solnofen.fxtrade.payment:unnamed"
mkdir -p "$T/aar-classes" "$T/aar-x" "$T/flat" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
libs=()
pkgs="$APP_PACKAGES"
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  n="$(basename "$aar" .aar)"
  d="$T/aar-x/$n"
  if [ ! -e "$d/.lstar" ]; then
    rm -rf "$d" "$T/flat/$n.zip"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # android:lStar is an API 31 attribute that the framework-res.apk (API 29) lacks (the library's
      # own lStar attribute stays; R's ColorStateListItem_android_lStar is pointed at it below).
      { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/android:lStar/d'
    fi
    touch "$d/.lstar"
  fi
  if [ ! -e "$T/aar-classes/.$n" ]; then
    # Caldroid's grid adapter loads its fragment, built on the old support library (not served):
    # stubs/java/com/roomorama/caldroid holds the one that is built.
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar-classes" -x 'META-INF/*' 'com/roomorama/caldroid/CaldroidGridAdapter.class'
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/aar-classes" -x 'META-INF/*'; fi; done
    touch "$T/aar-classes/.$n"
  fi
  if [ ! -e "$T/aar-classes/.km-$n" ]; then
    # Kotlin finds an AAR's top-level functions (viewModelScope, stringResource...) by its module file.
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$T/aar-classes" 2>/dev/null || true; }
    touch "$T/aar-classes/.km-$n"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/flat/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    libs+=(-R "$T/flat/$n.zip")
    p="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    pkgs="$pkgs:$p"
  fi
done
rm -rf "$T/classes"
cp -a "$T/aar-classes" "$T/classes"
rm -f "$T/flat/app.zip"
aapt2 compile --dir "$BASE/src/main/res" -o "$T/flat/app.zip"
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${libs[@]}" -R "$T/flat/app.zip" --java "$T/generated-sources/r" \
  --extra-packages "$pkgs" --min-sdk-version 24 --target-sdk-version 34
# androidx.core reads ColorStateListItem_android_lStar when it inflates a colour state list.
{ grep -rl 'ColorStateListItem_lStar=' "$T/generated-sources/r" || true; } | xargs -r sed -i \
  's/^\( *public static final int ColorStateListItem_\)lStar=\(.*\);/&\n\1android_lStar=\2;/'
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.solnofen.fxtrade
PROPS

#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied (classes onto the class path, res for aapt),
# then makes R and the resource package (.ap_) that Robolectric loads, with Debian's aapt.

target="$1"; framework="$2"; base=$(cd "$(dirname "$0")" && pwd)
aars="$target/aars"; unpacked="$aars/unpacked"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$unpacked"
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$unpacked/$name"
    case "$aar" in */test/*) [ -f "$aars/main/$name.aar" ] && continue; out="$target/test-classes" ;; *) out="$target/classes" ;; esac
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]
    done
done
# Library res: dependents before their dependencies (the first -S wins)
order="design appcompat-v7 cardview-v7 recyclerview-v7 support-v4 support-fragment support-core-ui support-media-compat support-core-utils support-compat transition"
libres=""
for lib in $order; do
    for dir in "$unpacked"/$lib-[0-9]*; do [ ! -d "$dir/res" ] || libres="$libres -S $dir/res"; done
done
for dir in "$unpacked"/*; do
    case " $libres " in *" -S $dir/res "*) continue ;; esac
    case "$dir" in */monitor-*|*/espresso-*) continue ;; esac
    [ ! -d "$dir/res" ] || libres="$libres -S $dir/res"
done
# Library assets (ThreeTenABP's time-zone data) go into the package beside the app's
libassets=""
for dir in "$unpacked"/*; do
    case "$dir" in */monitor-*|*/espresso-*) continue ;; esac
    [ -z "$(ls -A "$dir/assets" 2>/dev/null)" ] || libassets="$libassets -A $dir/assets"
done
extra=android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:com.aurelhubert.ahbottomnavigation:uk.co.chrisjenx.calligraphy:at.markushi.circlebutton:me.relex.circleindicator:com.github.lzyzsd.circleprogress
exec aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -A "$base/src/main/assets" $libassets -S "$base/src/main/res" $libres \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/mywheel.ap_"

#!/usr/bin/env bash
# Unpacks the .aar libraries on the classpath (their classes go to target/classes) and runs Debian's aapt
# over the app's and the libraries' resources: R for com.landaria and each library package, and
# target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
target=target
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
IFS=: read -r -a entries < "$target/classpath.txt" || true
for aar in "${entries[@]}"; do
  [[ $aar == *.aar ]] || continue
  dir="$target/aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework_res" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

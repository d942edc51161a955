#!/usr/bin/env bash
# 解包 target/aar 中的各 AAR：类放进 target/classes（androidx.test 的放进 target/test-classes），
# 再用 aapt 一次编译 src/main/res 与各库的 res，生成资源包 target/app.ap_ 和各库的 R 类（应用自己的 R.java 已提交）
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/aapt
res=(); pkgs=()
for f in $T/aar/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar-x/$n
    unzip -qo "$f" -d "$d"
    out=$T/classes; case $n in monitor-*|espresso-*) out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian 的 aapt 不认 <id name="x"/>
        [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
        res+=(-S "$d/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/app.ap_ \
    --custom-package "${pkgs[0]}" --extra-packages "$extra"

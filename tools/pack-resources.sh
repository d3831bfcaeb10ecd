#!/usr/bin/env bash
# Packs src/main/res, the assets and the manifest into target/resources.ap_ with aapt, keeping the
# resource ids of the checked-in R.java: every resource that res/ defines gets a <public> entry
# with its R.java id, written to a copy of res/ under target/.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
res=$target/res
rjava=$base/src/main/java/com/daldarel/smartwear/R.java
rm -rf "$res" && mkdir -p "$target" && cp -r "$base/src/main/res" "$res"

# "type name" for every resource res/ defines
defined() {
	for f in "$base"/src/main/res/*/*; do
		dir=$(basename "$(dirname "$f")")
		[[ $dir == values* ]] && continue
		name=$(basename "$f"); echo "${dir%%-*} ${name%%.*}"
	done
	cat "$base"/src/main/res/values*/*.xml |
		grep -o '<\(string\|dimen\|color\|style\|string-array\|integer-array\|array\|integer\|bool\) [^>]*name="[^"]*"' |
		sed -E 's/^<([a-z-]+) .*name="([^"]*)"/\1 \2/; s/^(string|integer)-array /array /'
	cat "$base"/src/main/res/*/*.xml | { grep -o '@+id/[A-Za-z0-9_]*' || true; } | sed 's#@+id/#id #'
}

defined | sort -u | awk -v out="$res/values" '
	NR == FNR { key = $1 " " $2; gsub(/\./, "_", key); real[key] = $2; next }
	/public static final class/ { type = $5; next }
	/public static final int [A-Za-z0-9_]+=0x/ {
		split($5, kv, "="); sub(/;.*/, "", kv[2])
		key = type " " kv[1]
		if (key in real) {
			printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, real[key], kv[2] > out "/public.xml"
			if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", kv[1] > out "/ids.xml"
		}
	}' - "$rjava"
for f in public ids; do
	{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$res/values/$f.xml" 2>/dev/null || true; echo '</resources>'; } > "$res/values/$f.tmp"
	mv "$res/values/$f.tmp" "$res/values/$f.xml"
done

aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$res" -A "$base/src/main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

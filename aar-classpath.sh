#!/usr/bin/env bash
# Makes the AARs that Ivy retrieved into the folder $1 usable on a class path: each AAR's
# classes.jar goes to $1/classes/<aar>.jar, and the R classes its code reads, built from its R.txt
# and its manifest's package, go to $1/classes/R.jar. Each resource gets one non-zero id of the
# application range, the same in every package, as in a merged app.
set -euo pipefail
dir=$1
rm -rf "$dir/classes" "$dir/r"
mkdir -p "$dir/classes" "$dir/r/src" "$dir/r/classes"
args=()
for aar in "$dir"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar R.txt AndroidManifest.xml -d "$dir/r/$name" 2>/dev/null || true
  [ -f "$dir/r/$name/classes.jar" ] && mv "$dir/r/$name/classes.jar" "$dir/classes/$name.jar"
  [ -s "$dir/r/$name/R.txt" ] || continue
  package=$(grep -o 'package="[^"]*"' "$dir/r/$name/AndroidManifest.xml" | cut -d'"' -f2)
  [ -e "$dir/r/src/$package" ] && continue
  mkdir -p "$dir/r/src/$package"
  args+=("package=$package" "$dir/r/$name/R.txt")
done
[ ${#args[@]} -gt 0 ] || exit 0
# R.txt lines: "int TYPE NAME ID", "int[] styleable NAME { IDS }" and "int styleable NAME INDEX".
awk -v out="$dir/r/src" '
  function close_class() {
    if (file == "") return
    if (type != "") print "  }" > file
    print "}" > file
    close(file)
  }
  FNR == 1 {
    close_class()
    file = out "/" package "/R.java"; type = ""
    print "package " package ";\npublic final class R {" > file
  }
  $2 != type {
    if (type != "") print "  }" > file
    type = $2
    print "  public static final class " type " {" > file
  }
  $1 == "int[]" {
    ids = $0; sub(/^[^{]*[{]/, "", ids); sub(/[}].*$/, "", ids)
    print "    public static final int[] " $3 " = {" ids "};" > file
    next
  }
  $2 == "styleable" { print "    public static final int " $3 " = " $4 ";" > file; next }
  {
    key = $2 "/" $3
    if (!(key in id)) id[key] = 2130771968 + (++count)
    printf "    public static final int %s = 0x%x;\n", $3, id[key] > file
  }
  END { close_class() }
' "${args[@]}"
javac -nowarn -d "$dir/r/classes" $(find "$dir/r/src" -name R.java)
jar cf "$dir/classes/R.jar" -C "$dir/r/classes" .

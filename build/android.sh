#!/usr/bin/env bash
# Makes what javac and Robolectric need from the AARs that Maven copied to target/aar and from
# src/main/res: the AARs' classes on the class paths, R classes for the app and for each AAR,
# the compiled resources (target/resources.ap_) and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e $t/aar/main/$name.aar ] && continue
    d=$t/aar-x/$name
    unzip -qo "$aar" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out
    done
    [ $scope = main ] && [ -d $d/res ] && res+=(-S $d/res)
  done
done

# aapt v1 rejects three forms that aapt2 takes: <id name=.../>, a format on an android: attr,
# and a forward "@id/x" in layouts, xml and menus.
find $t/aar-x -path '*/res/values*/*.xml' -exec sed -i -E \
  's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g
   s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
find $t/aar-x \( -path '*/res/layout*/*.xml' -o -path '*/res/xml*/*.xml' -o -path '*/res/menu*/*.xml' \) \
  -exec sed -i 's/"@id\//"@+id\//g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r --output-text-symbols $t -F $t/resources.ap_

# Each AAR's classes use the R class of its own package: its symbols (R.txt) with the app's values.
for d in $t/aar-x/*/; do
  [ -s $d/R.txt ] || continue
  pkg=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  mkdir -p $t/generated-sources/r/${pkg//.//}
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
    ($2 " " $3) in value { body[$2] = body[$2] "    public static final " $1 " " $3 " = " value[$2 " " $3] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (type in body) print "  public static final class " type " {\n" body[type] "  }"
      print "}"
    }' $t/R.txt $d/R.txt > $t/generated-sources/r/${pkg//.//}/R.java
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.torvolia.jadwaltv
PROPS

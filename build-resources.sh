#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that pom.xml copies to target/aar (and the test
# libraries' to target/aar-test), puts their classes into target/classes (target/test-classes), and
# makes R.java and the resource apk with Debian's aapt 1.
set -euo pipefail
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar); to=$t/classes
  [[ $a == $t/aar-test/* ]] && to=$t/test-classes
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $to 2>/dev/null
done
# Libraries with resources, dependents before dependencies: the first -S wins a duplicate.
res=(-S src/main/res); pkgs=
for l in material-1.2.1 navigation-ui-2.3.5 navigation-fragment-2.3.5 navigation-runtime-2.3.5 \
    navigation-common-2.3.5 exoplayer-ui-2.14.2 appcompat-1.2.0 appcompat-resources-1.2.0 viewpager2-1.0.0 \
    recyclerview-1.1.0 swiperefreshlayout-1.1.0 coordinatorlayout-1.1.0 drawerlayout-1.1.1 fragment-1.2.4 \
    transition-1.3.0 media-1.2.1 cardview-1.0.0 glide-4.12.0 viewpump-2.0.3 core-1.3.0; do
  res+=(-S $t/aar-x/$l/res)
  p=$(grep -o 'package="[^"]*"' $t/aar-x/$l/AndroidManifest.xml | cut -d'"' -f2)
  # androidx.cardview's R is the hand-written one in src/main/java; public.xml keeps its ids.
  [ "$p" = androidx.cardview ] || pkgs=$pkgs${pkgs:+:}$p
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.apk

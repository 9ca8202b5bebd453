#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved, puts their classes on the
# class path (test-only ones in test-classes) and links all resources with aapt into R and an apk.
set -e
cd target
mkdir -p aar classes test-classes tmp generated-sources/aapt
res=()
for aar in $(tr : ' ' < aars-all.txt); do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=classes
  grep -q "$aar" aars-app.txt || out=test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
rm -f {classes,test-classes}/module-info.class {classes,test-classes}/META-INF/*.{SF,RSA,DSA}
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/aapt -F app-resources.apk --extra-packages \
  androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material:com.airbnb.lottie:de.hdodenhof.circleimageview:com.daimajia.slider.library

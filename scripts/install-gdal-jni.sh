#!/usr/bin/env bash
# Builds GDAL's Java native library (libgdalalljni.so) against Debian's libgdal and installs it into
# /usr/lib/jni, which is on the JDK's default java.library.path. Run as root; does nothing when the
# library is already there. The Java side is the org.gdal:gdal jar from Maven Central.
set -euo pipefail
lib=/usr/lib/jni/libgdalalljni.so
[ -f "$lib" ] && exit 0
export DEBIAN_FRONTEND=noninteractive
need=""
for p in libgdal-dev swig g++ dpkg-dev; do
	dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
	apt-get update -qq
	apt-get install -y -qq $need
fi
if ! grep -rqs '^Types:.*deb-src\|^deb-src' /etc/apt/sources.list /etc/apt/sources.list.d/; then
	cat > /etc/apt/sources.list.d/bookworm-src.sources <<'SRC'
Types: deb-src
URIs: http://deb.debian.org/debian
Suites: bookworm
Components: main
Signed-By: /usr/share/keyrings/debian-archive-keyring.gpg
SRC
	apt-get update -qq
fi
ver=$(dpkg-query -W -f='${source:Version}' libgdal-dev)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cd "$work"
apt-get source --download-only "gdal=$ver"
tar xf gdal_*.orig.tar.* --wildcards '*/swig/include' '*/swig/java' '*/ogr/ogr_srs_api.h'
src=$(ls -d "$work"/gdal-*/ | head -1)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for m in gdal ogr osr; do
	mkdir -p "org/gdal/$m"
	swig -I"$src/swig/include" -I"$src/swig/include/java" -outdir "org/gdal/$m/" -package "org.gdal.$m" \
		-c++ -java -o "${m}_wrap.cpp" "$src/swig/include/$m.i"
done
mkdir -p org/gdal/gdalconst
swig -I"$src/swig/include" -I"$src/swig/include/java" -outdir org/gdal/gdalconst/ -package org.gdal.gdalconst \
	-java -o gdalconst_wrap.c "$src/swig/include/gdalconst.i"
flags="-O2 -fPIC -fno-strict-aliasing -I/usr/include/gdal -I$jdk/include -I$jdk/include/linux"
for m in gdal ogr osr; do g++ $flags -c "${m}_wrap.cpp" -o "$m.o"; done
gcc $flags -c gdalconst_wrap.c -o gdalconst.o
mkdir -p /usr/lib/jni
g++ -shared -Wl,-z,defs -o libgdalalljni.so gdal.o ogr.o osr.o gdalconst.o -lgdal
install -m 644 libgdalalljni.so "$lib"

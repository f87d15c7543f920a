#!/usr/bin/env bash
# Starts the Eclipse IDE, assembled from Debian's Eclipse 4.26 packages, with the built plug-in
# (target/com.lannonex.game.ExcelUtil_1.0.0.jar) on the workspace folder given (default target/workspace).
# Under Xvfb when there is no DISPLAY: set DISPLAY=:99 for the screen it starts.
set -e
here=$(cd "$(dirname "$0")" && pwd)
workspace=$(realpath -m "${1:-$here/target/workspace}")
run=$here/target/eclipse
plugins=/usr/lib/eclipse/plugins
if [ ! -e $plugins/org.eclipse.ui.ide.application_1.4.600.jar ] || ! command -v Xvfb >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java \
		libeclipse-ui-console-java libeclipse-ui-views-java libequinox-launcher-java libequinox-event-java libfelix-scr-java \
		libeclipse-emf-ecore-change-java libbatik-java libsac-java libcommons-jxpath-java libservlet-api-java \
		libswt-cairo-gtk-4-jni xvfb xdotool
fi
rm -rf "$run" && mkdir -p "$run/configuration"
python3 "$here/make_wrappers.py" "$run/wrappers" >/dev/null
bundles=()
for jar in $plugins/*.jar; do
	case $(basename "$jar") in
		org.eclipse.osgi_*|org.eclipse.osgi.services_*|org.eclipse.equinox.launcher_*|org.eclipse.jface.notifications_*) ;;
		org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) bundles+=("reference:file:$jar@2:start") ;;
		org.eclipse.core.runtime_*) bundles+=("reference:file:$jar@start") ;;
		*) bundles+=("reference:file:$jar") ;;
	esac
done
for jar in icu4j-60.2 jna-5.13.0 jna-platform-5.13.0 atinject-jsr330-api-1.0 servlet-api-4.0.1 batik-css-1.16 batik-i18n-1.16 \
		batik-util-1.16 batik-gui-util-1.16 commons-jxpath-1.3 geronimo-annotation-1.3-spec xz-1.9 sac-1.3; do
	bundles+=("reference:file:/usr/share/java/$jar.jar")
done
bundles+=("reference:file:/usr/share/java/org.apache.felix.scr-2.1.20.jar@2:start")
for dir in "$run"/wrappers/*; do
	bundles+=("reference:file:$dir")
done
bundles+=("reference:file:$(ls "$here"/target/com.lannonex.game.ExcelUtil_*.jar)")
cat > "$run/configuration/config.ini" <<INI
osgi.framework=file:$plugins/org.eclipse.osgi_3.18.200.jar
osgi.bundles=$(IFS=,; echo "${bundles[*]}")
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:99
	pgrep -f "Xvfb :99" >/dev/null || { Xvfb :99 -screen 0 1400x1000x24 -nolisten tcp & sleep 1; }
fi
GDK_BACKEND=x11 exec java -Dfile.encoding=UTF-8 -jar $plugins/org.eclipse.equinox.launcher_1.6.400.jar \
	-configuration "$run/configuration" -data "$workspace" -consoleLog -clean

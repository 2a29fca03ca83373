#!/usr/bin/env bash
# Starts the program (the host example with the plug-in) after the build (mvn -B -q install -DskipTests):
#   ./run.sh [file.grid|file.ogscript|file.widgetdescriptor ...]
# The files are opened once the workbench window is up. Without a DISPLAY it runs under xvfb-run.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
launcher="$here/stubs/launcher/target"
if [ ! -f "$launcher/bundles/org.eclipse.osgi.jar" ]; then
	echo "Build first: mvn -B -q install -DskipTests" >&2
	exit 1
fi
files=()
for f in "$@"; do
	files+=("$(realpath -m -- "$f")")
done
cmd=(java -Ddashboard.bundles="$launcher/bundles" -cp "$launcher/bundles/org.eclipse.osgi.jar:$launcher/classes"
	com.tallarix.rice.dashboardsuite.launcher.Launcher "${files[@]}")
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a "${cmd[@]}"
fi
exec "${cmd[@]}"

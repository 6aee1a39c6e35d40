#!/bin/sh
# Stand-in desktop session for a machine without one (bare Xvfb, CI): runs the command given to it
# under its own session D-Bus, where GIO finds the stand-in browser and file manager beside this
# file (applications/daltanix-desktop-standin.desktop, made the default by mimeapps.list). Each
# page or folder the program opens is appended to $DALTANIX_DESKTOP_LOG (default
# target/desktop-standin.log). With a session D-Bus present, the command runs unchanged.
DIR="$(cd "$(dirname "$0")" && pwd)"
if [ -n "$DBUS_SESSION_BUS_ADDRESS" ]; then
  exec "$@"
fi
export PATH="$DIR:$PATH"
export XDG_DATA_DIRS="$DIR:${XDG_DATA_DIRS:-/usr/local/share:/usr/share}"
export XDG_CONFIG_DIRS="$DIR:${XDG_CONFIG_DIRS:-/etc/xdg}"
export DALTANIX_DESKTOP_LOG="${DALTANIX_DESKTOP_LOG:-$(cd "$DIR/../.." && pwd)/target/desktop-standin.log}"
mkdir -p "$(dirname "$DALTANIX_DESKTOP_LOG")"
exec dbus-run-session -- "$@"

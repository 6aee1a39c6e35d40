#!/bin/sh
# The one test command: builds DaltaNix and runs its tests (they need a display: use Xvfb).
cd "$(dirname "$0")" || exit 1
MULTIARCH="$(gcc -print-multiarch 2>/dev/null || echo x86_64-linux-gnu)"
# vlcj finds libvlc by scanning PATH.
export PATH="/usr/lib/$MULTIARCH:$PATH"
# Pages and folders the program opens go to the stand-in desktop where there is no desktop session.
exec stubs/desktop/session.sh mvn -B test "$@"

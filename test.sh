#!/bin/sh
# The one test command: builds DaltaNix and runs its tests (they need a display: use Xvfb).
cd "$(dirname "$0")" || exit 1
MULTIARCH="$(gcc -print-multiarch 2>/dev/null || echo x86_64-linux-gnu)"
# vlcj finds libvlc by scanning PATH.
export PATH="/usr/lib/$MULTIARCH:$PATH"
exec mvn -B test "$@"

#!/bin/sh
# Stand-in for the artists server of the "more singers" tab: a plain static file server for this
# folder (the artists file and placeholder pictures) on this machine, at base_url in strings.xml.
# Usage: stubs/serve.sh [port]   (default 8765)
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1

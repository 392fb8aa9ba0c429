#!/usr/bin/env bash
# The project's one test command: installs what is needed, starts the test hosts, builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup-hosts.sh
mvn -B test

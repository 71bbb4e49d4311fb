#!/bin/sh
# Stand-in for the anet watchdog script (the app writes it with ${lock_file} set to the router
# binary and starts it with nohup): reports whether that binary is in place, then exits.
if [ -x "${lock_file}" ]; then echo "check: ${lock_file} ready"; else echo "check: ${lock_file} missing"; exit 1; fi

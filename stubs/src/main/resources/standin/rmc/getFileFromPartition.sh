#!/bin/sh
# Stand-in for the getFileFromPartition class action of the console's service-event resource class
# (standin.rmc.RmcStandIn): copies a file from a storage-server partition's /var/adm/ras/mm/
# directory to a console directory.
# Usage: sh getFileFromPartition.sh <partition directory> <file name> <console directory> <target name>
# Exit code: 0 when copied, else cp's.
mkdir -p "$3" || exit 1
cp -f "$1/var/adm/ras/mm/$2" "$3/$4"

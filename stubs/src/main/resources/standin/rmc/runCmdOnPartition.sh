#!/bin/sh
# Stand-in for the runCmdOnPartition class action of the console's service-event resource class
# (standin.rmc.RmcStandIn): runs a shell command on a storage-server partition.
# Usage: sh runCmdOnPartition.sh <partition directory> <command> [<log name>]
# The partition's file system is the partition directory: absolute paths in the command (words
# starting with "/") are taken inside it. The command's output is added to the log <log name> in
# the partition's /var/adm/ras/mm/ directory. Exit code: the command's.
dir=$1
cmd=$2
log=$3
mkdir -p "$dir/var/adm/ras/mm" || exit 1
cmd=$(printf '%s\n' "$cmd" | sed "s# /# $dir/#g")
if [ -n "$log" ]; then
	(cd "$dir" && sh -c "$cmd") >> "$dir/var/adm/ras/mm/$log" 2>&1
else
	(cd "$dir" && sh -c "$cmd")
fi
